/*
 * Application singleton that starts the app framework, unpacks the UI lexicon package and loads
 * the shared font at startup, and stops running downloads when the network drops. Requests go out
 * as HttpTask objects tagged with a numeric id (10 update check, 19 notice, 23 config, 303 extra),
 * and this class receives their results in onTaskComplete and onTaskFailed, which clear the
 * matching task field. An update-check result can open a dialog whose confirm button starts
 * DictService with the package URL, and checkForUpdate does nothing while that service runs. The
 * account and login helpers all route through openAccountModule.
 */
package cn.telleto.android.digitize.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.service.DictService;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.account.api.WelderexAccountModuleApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.api.WelderexAppRequestApi;
import com.welderex.framework.api.WelderexAppThreadApi;
import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppLaunchApi;
import com.welderex.framework.api.WelderexAppLexiconApi;
import com.welderex.framework.base.AppBaseApplication;
import com.welderex.framework.constant.AppDeviceType;

import welderex.hub.AppInfo;
import welderex.hub.AppPreferences2;
import welderex.hub.AudioListener;
import welderex.hub.ConfigXmlParser;
import welderex.hub.DataService;
import welderex.hub.DictPackageLoader;
import welderex.hub.DownloadManager2;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.HubDatabaseHelper;
import welderex.hub.Logger2;
import welderex.hub.MemoEntry;
import welderex.hub.NetworkStatusListener;
import welderex.hub.NetworkUtils;
import welderex.hub.ServiceUtils;
import welderex.hub.SoundCache;
import welderex.hub.StringUtils;
import welderex.hub.UrlFactory;
import kotlin.Unit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DigitizeApplication extends AppBaseApplication implements AudioListener {
    /**
     * Download managers by key, created lazily by getSessions and emptied by clearSessions.
     */
    private Map<String, DownloadManager2> sessions;    
    private List<MemoEntry> items;
    private static DigitizeApplication instance;
    private boolean busy = false;
    /**
     * Each task field holds the pending request of one id, so a repeat call can cancel it first.
     */
    private HttpTask updateTask = null;
    private HttpTask noticeTask = null;
    private HttpTask configTask = null;
    private HttpTask extraTask = null;    
    /**
     * The activity the latest update dialog was built on.
     */
    private Activity topActivity = null;
    /**
     * Starts at -1 and changes only through setState.
     */
    private int state = -1;
    /**
     * Set only through setForceUpdate; the update dialog takes the forced flag from the parsed
     * config instead.
     */
    private boolean forceUpdate = false;

    /**
     * Resets busy, then stops each download and removes it through the iterator, which keeps the
     * walk valid while the map shrinks; keys mapped to null stay in the map.
     */
    private void clearSessions() {
        getInstance().setBusy(false);
        Map<String, DownloadManager2> taskMap = getInstance().getSessions();
        if (taskMap.size() > 0) {
            for (Iterator<String> it = taskMap.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                DownloadManager2 task = taskMap.get(key);
                if (task != null) {
                    task.stop();
                    it.remove();
                }
            }
        }
    }

    /**
     * Synchronized so two first callers cannot each create a separate map.
     */
    public synchronized Map<String, DownloadManager2> getSessions() {
        if (sessions == null) {
            sessions = new HashMap<String, DownloadManager2>();
        }
        return sessions;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Returns at once when no activity is current, since the dialog needs an activity window. The
     * message is HTML: the new-version line, then, if items exist, a heading and numbered lines,
     * so items A and B give "1:A<br>2:B<br>". Any exception while building or showing it is logged
     * and swallowed.
     */
    private void showUpdateDialog(final boolean forced, String version, final String apkUrl,
            List<String> desItems) {
        topActivity = getCurrentActivity();
        if (topActivity == null)
            return;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.update_find_new_version) + version
                    + "<br>");
            if (desItems != null && desItems.size() > 0) {
                buffer.append(getString(R.string.update_content) + "<br>");
                int size = desItems.size();
                for (int i = 0; i < size; i++) {
                    buffer.append((i + 1) + ":" + desItems.get(i) + "<br>");
                }
            }
            String desc = StringUtils.formatHtml(buffer.toString());
            final Dialog dialog = new Dialog(topActivity, R.style.MyDialog);

            View view = View.inflate(this, R.layout.update_dialog, null);
            final TextView content = (TextView) view.findViewById(R.id.update_dialog_content_text);
            content.setGravity(Gravity.LEFT);
            content.setText(Html.fromHtml(desc));
            content.setMovementMethod(LinkMovementMethod.getInstance());
            Button btn = (Button) view.findViewById(R.id.update_dialog_sure);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DictService gets the package URL; checkForUpdate returns early while this
                    // service is running.
                    Intent serviceIntent = new Intent(getApplicationContext(), DictService.class);
                    serviceIntent.putExtra("extra_apk_url", apkUrl);
                    startService(serviceIntent);
                    dialog.dismiss();
                }
            });
            Button btn_cancel = (Button) view.findViewById(R.id.update_dialog_cancel);
            // A forced update hides cancel, ignores outside touches and consumes every key, back
            // included, so only the confirm button closes the dialog.
            if (forced) {
                btn_cancel.setVisibility(View.GONE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            } else {
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            Logger2.error(DigitizeApplication.class.getSimpleName(), e);
        }
    }

    public void fetchConfig() {
        if (!NetworkUtils.isNetworkAvailable())
            return;
        // Cancels a still-pending config request so at most one id-23 task is in flight; its
        // result arrives in onTaskComplete.
        if (configTask != null) {
            configTask.cancel();
            configTask = null;
        }
        configTask = new HttpTask(23, this);
        configTask.execute(new String[] {
                UrlFactory.buildCikubaoUrl()
        });
    }

    /**
     * Skipped while DictService is running or there is no network; the request time travels with
     * task id 10.
     */
    public void checkForUpdate() {
        if (ServiceUtils.isServiceRunning(this, "cn.telleto.android.digitize.service.DictService"))
            return;
        if (!NetworkUtils.isNetworkAvailable())
            return;
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        updateTask = new HttpTask(10, new Object[] {
                System.currentTimeMillis()
        }, DigitizeApplication.this);
        updateTask.execute(new String[] {
                UrlFactory.buildUpdateUrl()
        });
    }

    public void authenticateInBackground() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // Authentication runs on a framework worker thread, not on the caller's thread.
        WelderexAppThreadApi.Companion.executeTask(() -> {
            authenticate();
            return null;
        });
    }

    private static Unit authenticate() {
        // Sends the framework's app grant as the credential.
        WelderexAppRequestApi.Companion.auth(WelderexAppEnvApi.Companion.getAppGrant());
        return null;
    }

    public static DigitizeApplication getInstance() {
        return instance;
    }

    /**
     * Creates the typeface from assets/font.ttf on first use and caches it in the static font
     * field; a failure leaves it null, so a later call tries again. Each call logs whether a font
     * is available.
     */
    public Typeface loadFont() {
        if (font == null)
            try {
                font = Typeface.createFromAsset(getAssets(), "font.ttf");
            } catch (Exception e) {
                font = null;
            }
        if (font != null) {
            Logger2.info("TAG", "指定字体成功");
        } else {
            Logger2.info("TAG", "指定字体失败");
        }
        return font;
    }

    public List<MemoEntry> getItems() {
        return items;
    }

    public int getState() {
        return state;
    }

    public synchronized boolean isBusy() {
        return this.busy;
    }

    @Override
    public void onAppMqttEvent(int i, @Nullable String s) {

    }

    @Override
    public void onAppReady() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this application to everything that runs afterwards in
        // startup.
        instance = this;
        WelderexAppLaunchApi.Companion.initAppFrameworkModule(8009, "wys_modern_german", String.valueOf(8009),
                "#E4504F", false, null, false, false, false, false, null, null, false,
                AppDeviceType.DEVICE_TYPE_PHONE, true, true, true, dbLoadListener, null, null, 0, null, null, 0, 1);
        // the UI-resources package (the profile page) from assets/dict into the lexicon folder, once
        WelderexAppLexiconApi.Companion.decompressLexicon(true, "dict", "base.ui_resources", false, false);
        loadFont();
        // On losing the connection every stored download is stopped and busy is cleared; a switch
        // to mobile does nothing.
        registerNetChangeReceiver(new NetworkStatusListener() {

            @Override
            public void onSwitchToMobile() {
            }

            @Override
            public void onNetworkStatus(boolean paramBoolean) {
                if (!paramBoolean) {
                    clearSessions();
                }
            }
        });
    }

    @Override
    public void onParamsChanged(@NotNull HashMap<String, String> hashMap) {

    }

    /**
     * Clearing the field on failure means the next fetch finds no pending task to cancel.
     */
    @Override
    public void onTaskFailed(int taskId) {
        if (taskId == 10) {
            updateTask = null;
        } else if (taskId == 19) {
            noticeTask = null;
        } else if (taskId == 23) {
            configTask = null;
        } else if (taskId == 303) {
            extraTask = null;
        }
    }

    /**
     * Same one-request-at-a-time pattern as fetchConfig, under id 19.
     */
    public void fetchNotice() {
        if (!NetworkUtils.isNetworkAvailable())
            return;
        if (noticeTask != null) {
            noticeTask.cancel();
            noticeTask = null;
        }
        noticeTask = new HttpTask(19, this);
        noticeTask.execute(new String[] {
                UrlFactory.buildCurrentAccountBuyRoleUrl()
        });
    }

    @Override
    public void onTaskComplete(int taskId, HttpResponse response) {
        if (taskId == 10) {
            updateTask = null;
            // A failed check ends here; the task field is already cleared above.
            if (response.status == DataService.STATUS_FAIL) {
                return;
            }
            ConfigXmlParser config = (ConfigXmlParser) response.result;
            AppPreferences2 prefs = AppPreferences2.getInstance();
            // A non-empty up-to-date marker overrides any version number and clears the
            // new-version flag.
            if (config.getUpToDate() != null && config.getUpToDate().length() > 0) {
                prefs.setIsNewVersion(false);
            } else {
                String version = config.getVersion();
                String localver = AppInfo.getVersionName();
                // Versions are compared part by part as numbers, so "1.10" counts as newer than
                // "1.9".
                if (version != null && WelderexAppEnvApi.Companion.compareVersion(version, localver) > 0) {
                    // The flag is set even when the prompt below is held back by the 12-hour
                    // window.
                    prefs.setIsNewVersion(true);
                    long lastUpdateTime = prefs.getLastUpdateTime();
                    long now = System.currentTimeMillis();
                    // Prompt at most every 12 hours unless the update is forced
                    if ((lastUpdateTime + (DateUtils.HOUR_IN_MILLIS * 12)) < now
                            || config.isForceUpdate()) {
                        // The time is saved before the dialog opens, so the window restarts even
                        // if no activity can show it; a prompt at 08:00 blocks the next until
                        // after 20:00, while a forced update prompts at once.
                        prefs.setLastUpdateTime(now);
                        String apkUrl = config.getUrl();
                        // A missing or empty URL falls back to a fixed download address.
                        if (apkUrl == null || apkUrl.length() <= 0)
                            apkUrl = "https://downloads.example/phone/files/wys_dccd.apk";
                        showUpdateDialog(config.isForceUpdate(), version, apkUrl,
                                config.getDescItems());
                    }
                }
            }
        } else if (taskId == 19) {
            noticeTask = null;
        } else if (taskId == 23) {
            configTask = null;
        } else if (taskId == 303) {
            extraTask = null;
        }
    }

    /**
     * Stops the dictionary package loader and releases cached sounds; the download map is left as
     * is.
     */
    public void resetSession() {
        DictPackageLoader instance = DictPackageLoader.getInstance();
        instance.setStopped(true);
        SoundCache.getInstance().release();        
    }

    /**
     * Every account-opening helper in this class ends here, always passing false as the last
     * argument.
     */
    public void openAccountModule(Activity activity, String action, String url, Intent data) {
        int ori = activity.getResources().getConfiguration().orientation;
        WelderexAccountModuleApi.Companion.openWelderexAccountModule(activity, action, url, data, false);
    }
    
    public synchronized void setSessions(Map<String, DownloadManager2> sessions) {
        this.sessions = sessions;
    }

    public void setItems(List<MemoEntry> items) {
        this.items = items;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Synchronized like isBusy, so the busy flag is read and written under the application's lock.
     */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void openAccount(Activity activity, String action) {
        openAccountModule(activity, action, null, null);
    }

    /**
     * Shared cache for loadFont; stays null until a font loads.
     */
    public static Typeface font;

    /**
     * The hub database is created and upgraded by the framework; the dictionary keeps its own
     * databases, so nothing is added to the hub's schema here.
     */
    private final HubDatabaseHelper.Companion.OnDbVersionChangeListener dbLoadListener =
            new HubDatabaseHelper.Companion.OnDbVersionChangeListener() {
                @Override
                public void onCreate(@Nullable org.sqlite.database.sqlite.SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(@Nullable org.sqlite.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };

    private boolean tagged = false;

    public synchronized void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    /**
     * Drops the logged-in account and opens the account module for a new login.
     */
    public void logout(Activity activity) {
        WelderexAppAccountApi.Companion.quitCurrentAccount();
        openAccount(activity, null);
    }

    /**
     * Confirm dismisses and then opens the account module with no action; cancel only dismisses.
     */
    public void showLoginDialog(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        View view = View.inflate(activity, R.layout.dialog_text, null);
        ((TextView) view.findViewById(R.id.dialog_content_text)).setText(message);
        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAccount(activity, null);
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void openWelderexAccountModule(Activity welderexAccountModuleActivity) {
        openAccountModule(welderexAccountModuleActivity, null, null, null);
    }
}
