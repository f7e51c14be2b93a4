/*
 * Builds the settings screen and routes each row tap to another screen, a dialog or an update
 * check. init wires every row to one shared click listener that switches on the view id, and loads
 * the quick-search toggle from preferences. The update check moves through three members.
 * checkUpdate sets updateTask and shows loadingDialog9, and the task's callbacks clear both again.
 * A newer version opens a dialog that hands the download URL to DictService. Cache clearing stores
 * the chosen row in selectedCacheIndex until the confirm button passes it on to clearCache.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.service.DictService;
import cn.telleto.android.digitize.setting.SlipButton;
import cn.telleto.android.digitize.setting.ViewSettingItemComplex;
import cn.telleto.android.digitize.setting.ViewSettingItemSimple;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.account.api.WelderexAccountModuleApi;
import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.policy.api.WelderexUserPolicyApi;

import welderex.hub.AudioListener;
import welderex.hub.ConfigXmlParser;
import welderex.hub.Logger2;
import welderex.hub.ServiceUtils;
import welderex.hub.ClearCacheAdapter;
import welderex.hub.HttpTask;
import welderex.hub.AppInfo;
import welderex.hub.QuickSearchHelper;
import welderex.hub.StringUtils;
import welderex.hub.UrlFactory;
import welderex.hub.DialogToastHelper;
import welderex.hub.AppPreferences2;
import welderex.hub.NetworkUtils;
import welderex.hub.HttpResponse;
import welderex.hub.DrawableUtils;

import java.util.List;

/**
 * Settings screen. It passes itself to HttpTask, so update-check results come back through
 * onTaskComplete and onTaskFailed.
 */
public class SettingActivity extends BaseActivity implements AudioListener {

	// 清除缓存選中的類型(0-音頻 1-圖片 2-歷史 3-清除全部)
	public int selectedCacheIndex = 0;

	/**
	 * init binds these fields to rows by id. Note that shareItem holds the clear-cache row and
	 * shareItem2 holds the share row; onResume and onTaskComplete later update the new tags on
	 * softwareUpdateItem and userFeedbackItem.
	 */
	private ViewSettingItemComplex	notificationItem;

	private ViewSettingItemSimple offlineDownloadItem, shareItem, softwareUpdateItem, activeSoftwareItem, appIntroItem, userFeedbackItem, usingHelpItem, copyrightItem, aboutItem, shareItem2;

	/**
	 * init shows this container only if the user was logged in when it ran; onResume does not
	 * recompute it.
	 */
	private View logoutLayout;
	private TextView logoutText;

	/**
	 * One listener serves every row, keyed by view id, so a new row needs both a case here and a
	 * setOnClickListener call in init.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id) {
				case R.id.left_btn:
					finish();
					break;
                case R.id.logout:
                    //注销账号
                    WelderexAccountModuleApi.Companion.loginOutWelderexAccount(SettingActivity.this,true);
					break;
				case R.id.setting_share:
					showShareDialog();
					break;
				case R.id.setting_offline_file_download:
					startActivity(new Intent(SettingActivity.this, NewOffLineDownActivity.class));
					break;
				case R.id.setting_clear_cache:
					showClearCacheDialog();
					break;
				case R.id.setting_software_update:
					checkUpdate();
					break;
				case R.id.setting_active_software:
				    openAccountOrProductTrade();
                    break;
				case R.id.setting_app_intro:
					Intent appIntroIntent = new Intent(SettingActivity.this, UserGuidanceActivity.class);
					// false here, while StartActivity passes true when it opens the same guidance
					// screen after a version change.
					appIntroIntent.putExtra("showImage", false);
					startActivity(appIntroIntent);
					break;
				case R.id.setting_user_feedback:
				    WelderexUserPolicyApi.Companion.showFeedbackPage(SettingActivity.this, null);
					break;
				case R.id.setting_using_help:
					Intent helpIntent = new Intent(SettingActivity.this, HelpOrAboutActivity.class);
					helpIntent.putExtra("type", "settings_help");
					startActivity(helpIntent);
					break;
				case R.id.setting_copyright:
					Intent copyrightIntent = new Intent(SettingActivity.this, HelpOrAboutActivity.class);
					copyrightIntent.putExtra("type", "settings_copy_right");
					startActivity(copyrightIntent);
					break;
				case R.id.setting_about:
                    WelderexUserPolicyApi.Companion.showAppAboutPage(SettingActivity.this);
					break;
				case R.id.tv_user_protocol:
				    WelderexUserPolicyApi.Companion.showUserServicesAgreement(SettingActivity.this, String.valueOf(8009));
                    break;
				case R.id.tv_secret_protocol:
                    WelderexUserPolicyApi.Companion.showUserPrivacyPolicy(SettingActivity.this, String.valueOf(8009));
                    break;
			}
		}
	};

	/**
	 * Must run after setContentView in onCreate, because every lookup here uses findViewById on
	 * the inflated layout.
	 */
	private void init()
	{
		((TextView) findViewById(R.id.centerTitle)).setText(R.string.setting_title);

		findViewById(R.id.left_btn).setOnClickListener(clickListener);
		View rightBtn = findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.INVISIBLE);

		View mainView = findViewById(R.id.setting_content_zone);
		mainView.setBackgroundDrawable(DrawableUtils.getDrawable(SettingActivity.this, R.drawable.other_bg));

		shareItem2 = (ViewSettingItemSimple) findViewById(R.id.setting_share);
		notificationItem = (ViewSettingItemComplex) findViewById(R.id.setting_notification);
		offlineDownloadItem = (ViewSettingItemSimple) findViewById(R.id.setting_offline_file_download);
		shareItem = (ViewSettingItemSimple) findViewById(R.id.setting_clear_cache);
		softwareUpdateItem = (ViewSettingItemSimple) findViewById(R.id.setting_software_update);
		activeSoftwareItem = (ViewSettingItemSimple) findViewById(R.id.setting_active_software);
		appIntroItem = (ViewSettingItemSimple) findViewById(R.id.setting_app_intro);
		userFeedbackItem = (ViewSettingItemSimple) findViewById(R.id.setting_user_feedback);
		usingHelpItem = (ViewSettingItemSimple) findViewById(R.id.setting_using_help);
		copyrightItem = (ViewSettingItemSimple) findViewById(R.id.setting_copyright);
		aboutItem = (ViewSettingItemSimple) findViewById(R.id.setting_about);
		logoutLayout = findViewById(R.id.rv_logout);
		logoutText = findViewById(R.id.logout);

		shareItem2.setOnClickListener(clickListener);
		offlineDownloadItem.setOnClickListener(clickListener);
		shareItem.setOnClickListener(clickListener);
		softwareUpdateItem.setOnClickListener(clickListener);
		activeSoftwareItem.setOnClickListener(clickListener);
		appIntroItem.setOnClickListener(clickListener);
		userFeedbackItem.setOnClickListener(clickListener);
		usingHelpItem.setOnClickListener(clickListener);
		copyrightItem.setOnClickListener(clickListener);
		aboutItem.setOnClickListener(clickListener);
		logoutText.setOnClickListener(clickListener);

		// Visibility is set once from the login state at creation time.
		if(!WelderexAppAccountApi.Companion.isLogin()){
			logoutLayout.setVisibility(View.GONE);
		}else{
			logoutLayout.setVisibility(View.VISIBLE);
		}

		// Each toggle updates both the live quick-search state and the stored preference, so
		// StartActivity restores the same value on the next launch.
		notificationItem.setOnChangedListener(new SlipButton.OnChangedListener()
		{
			@Override
			public void onChanged(boolean checkState)
			{
				QuickSearchHelper.setEnabled(getApplicationContext(),checkState);
				AppPreferences2.getInstance().setShowQuickSearch(checkState);
			}
		});

		// The switch starts from the stored preference and not from the live helper state.
		boolean isNotificationOn = AppPreferences2.getInstance().getShowQuickSearch();
		notificationItem.setChecked(isNotificationOn);

		findViewById(R.id.tv_user_protocol).setOnClickListener(clickListener);
		findViewById(R.id.tv_secret_protocol).setOnClickListener(clickListener);
	}

	/**
     * 激活版本或购买版本
     */
    private void openAccountOrProductTrade(){
        // Offline, the method shows a toast and opens neither screen.
        if(!NetworkUtils.isNetworkAvailable()){
            DialogToastHelper.getInstance().showToastResId(this, R.string.no_network, 1000);
			return;
        }
		//激活版本或者购买版本
		boolean isAuth = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);
		//已授权进入账户管理界面，否则进入购买界面
		Intent intent = new Intent();
		// An authorized app opens account management; an unauthorized one opens the purchase
		// screen.
		if(isAuth){
			intent.setClass(SettingActivity.this, AccountManagerActivity.class);
			startActivity(intent);
		}else{
			intent.setClass(SettingActivity.this, ProductTradeActivity.class);
			startActivity(intent);
		}
    }

	/**清除缓存的dialog*/
	private void showClearCacheDialog() {
		// selectedCacheIndex is not reset here, so the dialog reopens with the last row picked in
		// this activity, starting at 0.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_list, null);

		TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
		title.setText(R.string.clear_cache);

		ListView listRec = (ListView) view.findViewById(R.id.dialog_list);
		// The adapter gets this activity, and each tap calls notifyDataSetChanged so the list
		// redraws for the new selectedCacheIndex.
		final ClearCacheAdapter adapter = new ClearCacheAdapter(this);
		listRec.setAdapter(adapter);

		listRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCacheIndex = position;
				adapter.notifyDataSetChanged();
			}
		});

		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes first, then the current selection goes on to clearCache, which
				// shows the confirm prompt.
				clearCache(selectedCacheIndex);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setContentView(view);
	}

	/** 清除缓存 */
	private void clearCache(int position) {
		// msgId stays 0 for any position outside 0–3, and that 0 is passed on unchanged together
		// with the position.
		int msgId = 0;
		switch (position) {
			case 0: // 语音缓存
				msgId = R.string.clear_cache_sound;
				break;
			case 1: // 图片缓存
				msgId = R.string.clear_cache_picture;
				break;
			case 2: // 历史记录
				msgId = R.string.clear_cache_history;
				break;
			case 3: // 清除全部
				msgId = R.string.clear_cache_all;
				break;
		}
		// 提示
		DialogToastHelper.getInstance().showClearCacheDialog(this, position, msgId);
	}

	/**
	 * One loading dialog is shared by showLoadingDialog, dismissLoadingDialog5 and onKeyDown.
	 */
	private BaseLoadingDialog loadingDialog9;

	/**关闭对话框*/
	private void dismissLoadingDialog5() {
		// The reference is cleared only if the dialog is still showing; one already dismissed
		// elsewhere stays referenced and is reused by the next show.
		if (loadingDialog9 != null && loadingDialog9.isShowing()) {
			loadingDialog9.dismiss();
			loadingDialog9 = null;
		}
	}

	/** 初始化Loading */
	private void showLoadingDialog(int msgId) {
		// If a dialog already exists, msgId is ignored and the old message is shown again.
		if (loadingDialog9 == null) {
			loadingDialog9 = new BaseLoadingDialog(this, R.style.MyDialog, true, this
					.getString(msgId));
		}
		loadingDialog9.show();
	}

	/**
	 * Non-null while an update check is in flight; this blocks a second check and is cleared by
	 * both callbacks, by Back during loading and by onDestroy.
	 */
	private HttpTask updateTask;

	/**检查更新*/
	private void checkUpdate() {
		// A tap during a running check does nothing.
		if (updateTask != null) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkErrorToast(this);
			return;
		}
		// No check starts while DictService is running, since a confirmed update also starts that
		// service.
		if (ServiceUtils.isServiceRunning(this, DictService.class.getName())) {
			DialogToastHelper.getInstance().showToastResId(this, R.string.is_dict_downLoading, 1000);
		} else {
			showLoadingDialog(R.string.update_checking);
			// 10 is the request id that onTaskComplete and onTaskFailed compare against; the start
			// time goes along as an extra argument.
			updateTask = new HttpTask(10, new Object[] { System.currentTimeMillis() }, this);
			updateTask.execute(new String[] {
					UrlFactory.buildUpdateUrl() });
		}
	}

	/** 显示升级信息 */
	private void showUpdateDialog(boolean isForce, final String newVersion, final String apkUrl, List<String> updateInfos)
	{
		try {
			// With newVersion "2.1" and two items a and b, the text is the new-version label,
			// "2.1<br>", the content label plus "<br>", then "1:a<br>2:b<br>".
			StringBuffer sb = new StringBuffer();
			sb.append(this.getString(R.string.update_find_new_version)).append(newVersion).append("<br>");
			if (null != updateInfos && updateInfos.size() > 0) {
				sb.append(this.getString(R.string.update_content)).append("<br>");
				int cnt = 0;
				for (String info : updateInfos) {
					sb.append((++cnt) + ":").append(info).append("<br>");
				}
			}
			String str = StringUtils.formatHtml(sb.toString());
			final Dialog dialog = new Dialog(this, R.style.MyDialog);
			View view = View.inflate(this, R.layout.update_dialog, null);
			TextView update_content = (TextView) view.findViewById(R.id.update_dialog_content_text);
			update_content.setGravity(Gravity.LEFT);
			update_content.setText(Html.fromHtml(str));
			// LinkMovementMethod makes any links in the HTML text clickable.
			update_content.setMovementMethod(LinkMovementMethod.getInstance());
			Button sureBtn = (Button) view.findViewById(R.id.update_dialog_sure);
			sureBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Confirming hands the download URL to DictService under "extra_apk_url".
					Intent intent = new Intent(getApplicationContext(), DictService.class);
					intent.putExtra("extra_apk_url", apkUrl);
					startService(intent);
					dialog.dismiss();
				}
			});
			Button cancelBtn = (Button) view.findViewById(R.id.update_dialog_cancel);
			// In a forced update there is no cancel button, touches outside are ignored, and the
			// key listener eats every key including Back, so only the confirm button closes the
			// dialog.
			if (isForce) {
				cancelBtn.setVisibility(View.GONE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
			} else {
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			Logger2.error("SettingActivity", e);
		}
	}

	@Override
	public void onTaskFailed(int intentId) {
		// The task and dialog are cleared before the id check, so a failed check never blocks the
		// next one.
		updateTask = null;
		dismissLoadingDialog5();
		if(intentId == 10){
			DialogToastHelper.getInstance().showToastResId(this, R.string.check_update_error, 1000);
		}
	}

	@Override
	public void onTaskComplete(int intentId, HttpResponse response) {
		// Cleared first for the same reason as in onTaskFailed.
		updateTask = null;
		dismissLoadingDialog5();
		if (intentId == 10) {
			// The task's result for request 10 is expected to be the parsed update config.
			ConfigXmlParser xmlParser = (ConfigXmlParser) response.result;
			// A non-empty up-to-date message means there is no update: the stored new-version flag
			// and the row's tag are cleared and the message is toasted.
			if (xmlParser.getUpToDate() != null && xmlParser.getUpToDate().length() > 0) {
				AppPreferences2.getInstance().setIsNewVersion(false);
				softwareUpdateItem.setNewTagVisible(false);
				DialogToastHelper.getInstance().showToastText(this, xmlParser.getUpToDate(), 1000);
			} else {
				String newVersion = xmlParser.getVersion();
				String currVersion = AppInfo.getVersionName();
				// Versions are compared part by part as numbers, so "1.10" counts as newer than
				// "1.9". If the version is not greater, nothing is shown.
				if (null != newVersion && WelderexAppEnvApi.Companion.compareVersion(newVersion, currVersion) > 0) {
					// The last update time is recorded only when a newer version was found.
					AppPreferences2.getInstance().setLastUpdateTime(System.currentTimeMillis());
					String apkUrl = xmlParser.getUrl();
					// An empty or missing URL from the server is replaced by the fixed fallback
					// URL.
					if(null == apkUrl || apkUrl.length() <= 0){
						apkUrl = "https://downloads.example/phone/files/update.apk";
					}
					showUpdateDialog(xmlParser.isForceUpdate(), newVersion, apkUrl, xmlParser.getDescItems());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during a check closes the loading dialog and cancels the task but keeps the
			// screen open. At other times it finishes the activity, and Back always counts as
			// handled.
			if (null != loadingDialog9 && loadingDialog9.isShowing()) {
				// loadingDialog9 is not cleared here, so showLoadingDialog shows this same
				// instance again later.
				loadingDialog9.dismiss();
				if (null != updateTask) {
					updateTask.cancel();
					updateTask = null;
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a check whose callbacks would otherwise arrive after the screen is
		// gone.
		if (updateTask != null) {
			updateTask.cancel();
			updateTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns, such as after the feedback page, so the new tags
		// track the stored flag and the unread feedback count.
		boolean isNewVersion = AppPreferences2.getInstance().getIsNewVersion();
		softwareUpdateItem.setNewTagVisible(isNewVersion);
        userFeedbackItem.setNewTagVisible(WelderexUserPolicyApi.Companion.getNewFeedbackCount() > 0);
	}
}
