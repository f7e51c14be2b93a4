/*
 * Base for this app's activities. It provides share-content getters (text, title, link, image
 * path) that subclasses may override, and a share dialog whose buttons check the network and then
 * pass those values to the WeChat, QQ, QZone or SMS helpers. It also offers a relogin confirmation
 * that logs out through DigitizeApplication, dismissal of the share and loading dialogs, and
 * hiding of the soft keyboard. The share dialog is kept in a field so that each share action can
 * close it before starting the external share.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppShareApi;
import com.welderex.framework.base.AppDispatcherActivity;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;

import welderex.hub.DialogToastHelper;
import welderex.hub.FileUtils;
import welderex.hub.NetworkUtils;
import welderex.hub.QqShareHelper;
import welderex.hub.QqShareUtils;
import welderex.hub.SmsShareUtils;
import welderex.hub.StringUtils;
import welderex.hub.WeChatShare;
import welderex.hub.WeChatShare2;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppDispatcherActivity {
	/**
	 * Static, so all instances share one value; each onCreate resets it to BaseActivity's simple
	 * name, not the subclass name.
	 */
	public static String tagName = "BaseActivity";

	/**
	 * Set by showShareDialog and read by dismissShareDialog, which clears it only if the dialog
	 * was showing.
	 */
	private Dialog shareDialog = null;
	private BaseLoadingDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tagName = BaseActivity.class.getSimpleName();

	}


	/**
	 * 获取需要分享的文字
	 */
	public String getShareText() {
		return getString(R.string.share_recomment_friend);
	}

	/**
	 * 获取需要分享的标题
	 */
	public String getShareTitle() {
		return getString(R.string.app_name);
	}

	/**
	 * 获取需要分享的链接
	 */
	public String getShareUrl() {
		return "https://share.example/d/8009/";
	}

	/**
	 * 获取需要分享的图片路径
	 */
	public String getShareImageUrl(boolean isQzone) {
		// For QZone without the QQ app installed, a fixed remote image URL is returned in place of
		// a local file path; every other case goes through the local-file lookup below.
		if (isQzone) {
			if (!WelderexAppShareApi.Companion.isQQInstalled()) {
				return "http://cdn.example/images/share_pic.png";
			}
		}

		// Looks up an existing local share_picture.png. If none is found and FileUtils reports a
		// successful save into the share dir, the path is built from getShareDir plus the file
		// name; otherwise the empty lookup result is returned.
		String sharePicLocalPath = FileUtils.getLocalPath("share_picture.png", 2);

		if (StringUtils.isEmpty(sharePicLocalPath)) {
			if (FileUtils.saveFile(null, "share_picture.png", FileUtils.getShareDir())) {
				sharePicLocalPath = FileUtils.getShareDir() + "share_picture.png";
			}
		}

		return sharePicLocalPath;
	}

	public void dismissShareDialog() {
		// The reference is dropped only after a showing dialog is dismissed; a dialog that is not
		// showing keeps its reference.
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Unlike the share dialog, the loading dialog reference is always dropped, whether or not
		// it was showing.
		loadingDialog = null;
	}

	public void showReloginDialog() {
		// Confirm logs out and then closes the dialog; cancel only closes it. The content view is
		// set after show(), on a dialog that is already on screen.
		final Dialog alert = new Dialog(this, R.style.MyDialog);
		View content = View.inflate(this, R.layout.dialog_text, null);
		TextView contentText = content.findViewById(
				R.id.dialog_content_text);
		contentText.setText(R.string.home_relogin);
		Button sureButton = content.findViewById(R.id.sureBtn);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
				alert.dismiss();
			}
		});
		Button cancelBtn = content.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
		alert.setContentView(content);
	}

	/**
	 * 显示分享弹出框
	 */
	public void showShareDialog() {

		// Each call builds a new dialog from dialog_share and stores it in shareDialog, so that
		// the share actions can dismiss it.
		shareDialog = new Dialog(this, R.style.MyDialog);
		View content = View.inflate(this, R.layout.dialog_share, null);
		ImageView closeBtn = content.findViewById(
				R.id.shareCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareDialog.dismiss();
			}
		});

		content.findViewById(R.id.share_by_weixin)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { // 微信
						// Each network share button first checks connectivity and shows the
						// network-error toast instead of sharing when offline.
						if (!NetworkUtils.isNetworkAvailable()) {
							DialogToastHelper.getInstance().showNetworkErrorToast(BaseActivity.this);
						} else {
							shareToWechat();
						}
					}
				});
		content.findViewById(R.id.share_by_friends)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!NetworkUtils.isNetworkAvailable()) {
							DialogToastHelper.getInstance().showNetworkErrorToast(BaseActivity.this);
						} else {
							shareToWechatMoments();
						}
					}
				});

		View shareBySina = content.findViewById(R.id.share_by_sina);
		shareBySina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtils.isNetworkAvailable()) {
					DialogToastHelper.getInstance().showNetworkErrorToast(BaseActivity.this);
				} else {
					shareToSina();
				}
			}
		});
		// The Sina entry has a click handler but is hidden, so it cannot be tapped.
		shareBySina.setVisibility(View.GONE);
		content.findViewById(R.id.share_by_qq)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!NetworkUtils.isNetworkAvailable()) {
							DialogToastHelper.getInstance().showNetworkErrorToast(BaseActivity.this);
						} else {
							shareToQq();
						}
					}
				});

		content.findViewById(R.id.share_by_qzone)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!NetworkUtils.isNetworkAvailable()) {
							DialogToastHelper.getInstance().showNetworkErrorToast(BaseActivity.this);
						} else {
							shareToQzone();
						}
					}
				});

		View shareBySms = content.findViewById(R.id.share_by_sms);
		shareBySms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareBySms();
			}
		});
		// SMS sharing is hidden too and, unlike the other buttons, would skip the network check.
		shareBySms.setVisibility(View.GONE);

		// Tapping outside the dialog cancels it.
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setContentView(content);
		shareDialog.show();

	}

	private void shareToSina() {
	}

	private void shareToQq() { // 分享到 QQ
		// Each share path closes the dialog first, then reads title, text, link and image from the
		// overridable getters.
		dismissShareDialog();
		String shareTitle = getShareTitle();
		String shareText = getShareText();
		// QQ and QZone pass isQzone true, so without QQ installed they get the remote image URL.
		String localPath = getShareImageUrl(true);
		QqShareHelper.INSTANCE.shareWebLinkWithImagePath(this, shareTitle,
				getShareUrl(), shareText, localPath);
	}

	private void shareToQzone() { // 分享到QZONE
		dismissShareDialog();
		String shareTitle = getShareTitle();
		String shareText = getShareText();
		String localPath = getShareImageUrl(true);
		QqShareUtils.shareToQzone(this, shareTitle,
				shareText, getShareUrl(), localPath);
	}

	private void shareBySms() { // 分享到短信
		dismissShareDialog();
		String shareTitle = getShareTitle();
		String shareText = getShareText();
		String url = getShareUrl();

		// Sends only when the title and link are non-empty. The message is the title and the share
		// text on separate lines, without the link.
		if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(url)) {
			SmsShareUtils.sendSms(this, shareTitle + "\n" + shareText);
		}
	}

	/**
	 * WeChat always gets a local image path. This differs from the moments share only in the
	 * scene: WeChatShare posts to a chat, WeChatShare2 to moments.
	 */
	private void shareToWechat() { // 分享到微信
		dismissShareDialog();
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();
		String shareText = getShareText();
		// WeChat passes isQzone false, so it always goes through the local-file lookup for its
		// image.
		String sharePicUrl = getShareImageUrl(false);
		WeChatShare.INSTANCE.shareWebpageFromPath(this,
				shareTitle, shareUrl, shareText, sharePicUrl);
	}

	private void shareToWechatMoments() { // 分享到朋友圈
		dismissShareDialog();
		String shareUrl = getShareUrl();
		String shareTitle = getShareTitle();
		String shareText = getShareText();
		String sharePicUrl = getShareImageUrl(false);
		WeChatShare2.INSTANCE.shareWebpageFromFile(this,
				shareTitle, shareUrl, shareText, sharePicUrl);
	}

	public void hideInputMethod(View view) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the input method is active, using the window token of the
		// given view.
		if (inputmanger.isActive()) {
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public boolean isLoadingShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	public void logout() {
		DigitizeApplication.getInstance().logout(this);
	}
}
