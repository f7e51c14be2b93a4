/*
 * Shows the app's confirmation dialogs and toasts through one lazily created shared instance, so
 * all callers reuse the same Toast and network-settings dialog fields. Each dialog method inflates
 * a layout, sets its text, wires the confirm and cancel buttons and shows the dialog. The button
 * handlers then clear caches, open another activity, the app market or a feedback page, or finish
 * the activity. The quit path may hand over to the rating dialog, and its confirm handler calls
 * releaseResources, which tears down loaders, caches and download sessions on a background thread
 * while the activity finishes.
 */
package welderex.hub;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.activity.ProductTradeActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppShareApi;
import com.welderex.policy.api.WelderexUserPolicyApi;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DialogToastHelper {
    /**
     * Created on the first getInstance call and never cleared, so its fields live as long as the
     * process.
     */
    private static DialogToastHelper instance;
    /**
     * One Toast shared by both toast methods: the first call creates it with that call's context
     * and duration, and later calls only replace its text, so their duration argument has no
     * effect.
     */
    private Toast toast;
    /**
     * Holds the last network-settings dialog, so a second request while it shows is ignored and
     * the button handlers can dismiss it.
     */
    private Dialog settingNetworkDialog;

    public static DialogToastHelper getInstance() {
        if (instance == null) instance = new DialogToastHelper();
        return instance;
    }

    /**
     * @Title: showClearCacheDialog
     * @Description: 清理缓存
     */
    public void showClearCacheDialog(final Context context, final int type, int id) {
        // type picks what confirm clears (0 sound, 1 pictures, 2 history, 3 all), and id is the
        // string resource shown as the message; any other type only dismisses the dialog.
        final Dialog dialog = new Dialog(context, R.style.RecommendDialogTheme);
        View view = View.inflate(context, R.layout.dialog_text, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
        title.setText(R.string.clear_cache);
        TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
        contentText.setText(context.getString(id));
        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The clear runs synchronously inside the click handler, after the dialog is
                // dismissed and before the success toast.
                switch (type) {
                    case 0:
                        FileUtils.clearSoundCache();
                        getInstance().showToastResId(context, R.string.clear_cache_sound_success, 1000);
                        break;
                    case 1:
                        FileUtils.clearPicCache();
                        getInstance().showToastResId(context, R.string.clear_cache_pic_success, 1000);
                        break;
                    case 2:
                        FileUtils.clearHistory();// 清除历史记录
                        getInstance().showToastResId(context, R.string.clear_cache_history_success, 1000);
                        break;
                    case 3:
                        FileUtils.clearAll();
                        getInstance().showToastResId(context, R.string.clear_cache_all_success, 1000);
                        break;
                }
            }
        });
        Button noBtn = (Button) view.findViewById(R.id.cancelBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * @Title: showWeixinDialog
     * @Description: 去微信关注我们页面dialog显示
     */
    public void showWeixinDialog(final Context context) {
        // Every button path finishes the calling activity, so context must be a
        // ProductTradeActivity or the casts below fail.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = View.inflate(context, R.layout.dialog_text, null);

        TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
        // A notice stored in AppPreferences2 replaces the default attention_weixin text unless
        // StringUtils.isEmpty judges it empty.
        String weixinNotice = AppPreferences2.getInstance().getWeixinNotice();
        contentText.setText(StringUtils.isEmpty(weixinNotice) ? context.getString(R.string.attention_weixin) : weixinNotice);
        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setText(context.getString(R.string.go_attention));
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // When WelderexAppShareApi reports the app installed, its launcher component is
                // started in a new task; otherwise a long toast asks the user to install it.
                boolean isWechatInstalled = WelderexAppShareApi.Companion.isWechatInstalled();
                if (isWechatInstalled) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    context.startActivity(intent);
                    ((ProductTradeActivity) context).finish();
                } else {
                    getInstance().showToastResId(context, R.string.install_weixin, Toast.LENGTH_LONG);
                    ((ProductTradeActivity) context).finish();
                }
            }
        });
        Button noBtn = (Button) view.findViewById(R.id.cancelBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ProductTradeActivity) context).finish();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * @Title: showQuitDialog
     * @Description: 结束程序
     */
    public void showQuitDialog(final Context context) {

        // When a rating prompt is due, the market dialog is shown instead, the prompt is marked
        // checked and this call returns without offering to quit.
        if (AudioPolicy.needRatingPrompt()) {
            showMarketDialog(context);
            AudioPolicy.markPromptChecked();
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = View.inflate(context, R.layout.dialog_text, null);
        TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
        // Active download sessions switch the message to the variant that warns about downloads; a
        // null or empty session map keeps the plain confirmation.
        Map<String, DownloadManager2> downloadTasks = DigitizeApplication.getInstance().getSessions();

        String wordTip = context.getString(R.string.quit_confirmation);

        if (downloadTasks != null && downloadTasks.size() > 0) {
            wordTip = context.getString(R.string.quit_confirmation_down_tip);
        }
        contentText.setText(wordTip);

        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleanup starts on its own thread and the activity finishes at once without
                // waiting for it.
                dialog.dismiss();

                releaseResources();
                ((Activity) context).finish();

            }
        });
        Button noBtn = (Button) view.findViewById(R.id.cancelBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
        // The prompt is marked checked on the normal path as well, after the dialog is shown.
        AudioPolicy.markPromptChecked();
    }

    //释放资源
    public void releaseResources() {
        // 释放资源
        new Thread() {
            // Runs on a new thread so the caller returns at once. The order is dictionary loader,
            // sound cache, download sessions, the tagged flag, then database init, and nothing
            // reports back when it ends.
            @Override
            public void run() {

                DictPackageLoader.getInstance().release();

                SoundCache.getInstance().release();

                // 将下载任务停止
                Map<String, DownloadManager2> downloadTasks = DigitizeApplication.getInstance().getSessions();
                // Each non-null session is stopped and removed from the application's session map;
                // keys mapped to null stay.
                if (downloadTasks.size() > 0) {
                    Set<String> keys = downloadTasks.keySet();
                    String key = null;
                    DownloadManager2 downloadTask = null;
                    for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                        key = (String) iterator.next();
                        downloadTask = downloadTasks.get(key);
                        if (downloadTask != null) {
                            downloadTask.stop();
                            downloadTasks.remove(key);
                        }
                    }
                }
                //更新对象tag标识
                DigitizeApplication.getInstance().setTagged(false);
                //初始化数据库连接
                DatabaseTool.initDatabases();

            }
        }.start();
    }

    /**
     * @Title: showNetworkSettingDialog
     * @Description: 网络设置dialog 带确定和关闭按钮
     */
    public void showNetworkSettingDialog(final Activity activity) {
        // A null or finishing activity gets no dialog, since there is no live window to attach it
        // to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // At most one network dialog shows through this helper; a call while one is showing does
        // nothing.
        if (this.settingNetworkDialog != null && this.settingNetworkDialog.isShowing()) return;
        this.settingNetworkDialog = new Dialog(activity, R.style.MyDialog);
        View view = View.inflate(activity, R.layout.dialog_setting_netword, null);
        this.settingNetworkDialog.setContentView(view);
        // The back key can cancel it, besides the close icon.
        this.settingNetworkDialog.setCancelable(true);

        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.setting_network_close);

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NetworkSettingActivity.class);
                activity.startActivity(intent);
                // The handlers go through the field, which still points at this dialog at click
                // time because a new one is only created after it stops showing.
                DialogToastHelper.this.settingNetworkDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogToastHelper.this.settingNetworkDialog.dismiss();
            }
        });
        this.settingNetworkDialog.show();
    }

    /**
     * @Title: showNotActiveDialog
     * @Description: 离开购买页前的提示，确定则关闭页面，取消则留在页面
     */
    public void showNotActiveDialog(final Activity activity) {
        // Uses the same null and finishing guard as the network dialog, with the title and message
        // taken from the tip and not_active_tip strings.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        View view = View.inflate(activity, R.layout.dialog_text, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText(R.string.tip);
        ((TextView) view.findViewById(R.id.dialog_content_text)).setText(R.string.not_active_tip);
        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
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

    /**
     * @Title: showToastResId
     * @Description: 提示信息，传资源ID
     */
    public void showToastResId(Context context, int resId, int duration) {
        // A null context is ignored without any toast.
        if (context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, resId, duration);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * @Title: showNetworkErrorToast
     * @Description: 网络不可用提示
     */
    public void showNetworkErrorToast(Context context) {
        // Asks for a short duration, but a shared toast that already exists keeps the duration it
        // was created with.
        showToastResId(context, R.string.network_error_tip, Toast.LENGTH_SHORT);
    }

    /**
     * @Title: showToastText
     * @Description: 提示信息，传文本
     */
    public void showToastText(Context context, String info, int duration) {
        // A null context is ignored; text goes through the same shared toast as showToastResId.
        if (context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, info, duration);
        } else {
            toast.setText(info);
        }
        toast.show();
    }

    /**
     * @Title: showMarketDialog
     * @Description: 去应用市场评分，取消则打开反馈页面
     */
    public void showMarketDialog(final Context context) {
        // Confirm opens this package's store page through a market: URI. If no activity handles
        // it, startActivity throws, and the catch logs the error and shows a toast instead.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = View.inflate(context, R.layout.dialog_support_market, null);

        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                try {

                    Uri loadUri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, loadUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger2.error("showShareDialog", e);
                    DialogToastHelper.getInstance().showToastResId(context, R.string.ping_fen_no_market, 1000);
                }
            }
        });

        Button noBtn = (Button) view.findViewById(R.id.cancelBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens the feedback page before dismissing, and this cast needs context to
                // be an Activity.
                WelderexUserPolicyApi.Companion.showFeedbackPage((Activity) context, null);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
