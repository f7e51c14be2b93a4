/*
 * Lets the user type a license code and send it, together with the current account's uid and auth,
 * as an asynchronous HttpTask of type 20, with a loading dialog shown while it runs. onCreate must
 * read the account from AppHub before initViews, because initViews fills the account row from it.
 * Results come back through onTaskComplete or onTaskFailed, which clear activateTask and hide the
 * dialog. On an OK status the screen goes to HomeActivity, but a logged-in account with no mobile
 * number first gets a bind-phone dialog whose buttons decide the show_bind_dialog extra.
 */
package cn.telleto.android.digitize.activity;

import welderex.hub.Validators;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.repo.db.pojo.AppAccountInfo;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;

import welderex.hub.AppHub;
import welderex.hub.AppPreferences2;
import welderex.hub.AudioListener;
import welderex.hub.DataService;
import welderex.hub.DialogToastHelper;
import welderex.hub.DrawableUtils;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.NetworkUtils;
import welderex.hub.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LicenseActivity extends BaseActivity implements
		AudioListener{

	private Button leftButton;
	private TextView centerTitle;
	private View accountDetail;
	private TextView accountName;
	private EditText licenseInput;
	private TextView licenseIntro;
	private Button unlockButton;
    /**
     * Created only by showLoading. hideLoading sets it back to null only while it is showing, so
     * the next showLoading then builds a fresh dialog with its own message text.
     */
    private BaseLoadingDialog loadingDialog3;//进度条对话框	
	private AppAccountInfo accountInfo;	
	/**
	 * One listener instance serves both the screen's buttons and the bind-phone dialog's buttons.
	 * It is created in initViews, so showBindPhoneDialog needs initViews to have run first.
	 */
	private LicenseClickListener clickListener=null;
	private Dialog bindDialog = null;
	  
    /**
     * Non-null only while a request is pending; cleared by both callbacks and by a back-key
     * cancel.
     */
    private HttpTask activateTask = null;

	/**
	 * The dialog cannot be cancelled, so the user must press one of its two buttons. Both buttons
	 * dismiss it and go home, and only the sure button passes true.
	 */
	private void showBindPhoneDialog(){
		bindDialog=new Dialog(this, R.style.MyDialog);
		View view=View.inflate(this, R.layout.dialog_bindphone, null);
		bindDialog.setContentView(view);
		bindDialog.setCancelable(false);
		bindDialog.show();
		Button sureBtn=(Button)view.findViewById(R.id.sureBtn);
		Button cancelBtn=(Button)view.findViewById(R.id.cancelBtn);
		sureBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
	}	
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeActivity. isFirst reaches
	 * it as show_bind_dialog, while forHome is always false here. This screen then finishes.
	 */
	private void goToHome(boolean isFirst){
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.putExtra("forHome", false);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    intent.putExtra("show_bind_dialog", isFirst);
		startActivity(intent);
		this.finish();
	}
	
	private void hideLoading(){
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
			loadingDialog3 = null;
		}	
	}
	
	private void initViews(){
		
		View contentView = findViewById(R.id.setting_content_zone);
		contentView.setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.other_bg));
		

		leftButton = (Button) findViewById(R.id.left_btn);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText(R.string.product_license_unlock);
		
		accountName = (TextView) findViewById(R.id.account_name);
		accountDetail = findViewById(R.id.account_detail);
		licenseInput = (EditText) findViewById(R.id.license);
		unlockButton = (Button) findViewById(R.id.license_unlock);
		
		clickListener = new LicenseActivity.LicenseClickListener();
		// The display name falls back from name to nickname to a masked username, taking the first
		// one that is not empty.
		if(accountInfo != null){
			String name = accountInfo.getName();
			if(TextUtils.isEmpty(name)) {
				name = accountInfo.getNickname();
			}
			if(TextUtils.isEmpty(name)) {
				name = Validators.Companion.maskUsername(accountInfo.getUsername());
			}
			accountName.setText(name);
			accountDetail.setOnClickListener(null);
			accountDetail.setVisibility(View.VISIBLE);
		}else {
			accountDetail.setVisibility(View.GONE);
		}
		licenseIntro = (TextView) findViewById(R.id.license_intro);
		licenseIntro.setText(AppPreferences2.getInstance().getLicenseIntro());
		
		leftButton.setOnClickListener(clickListener);
		accountDetail.setOnClickListener(clickListener);
		unlockButton.setOnClickListener(clickListener);

	}
	
	/**
	 * Both checks return before showLoading, so an empty code or a lost connection never leaves a
	 * loading dialog open.
	 */
	private void submitLicense(){
		String license = licenseInput.getText().toString();
		if(TextUtils.isEmpty(license)){
			DialogToastHelper.getInstance().showToastResId(this, R.string.trade_license_tip, 1000);
			return;
		}
		boolean hasNet = NetworkUtils.isNetworkAvailable();
		if(!hasNet){
			DialogToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		showLoading(R.string.wait);
		String uid = null;
		String auth = null;
		// Without an account, uid and auth stay null but are still sent in the parameter array.
		if(this.accountInfo != null) {
			uid = this.accountInfo.getUid();
			auth = this.accountInfo.getAuth();
		}
		Object[] params=null;
        params=new Object[]{uid,auth,license};
        // Type 20 is the value both callbacks test for. The parameter order is uid, auth, license.
        activateTask = new HttpTask(20, params, LicenseActivity.this);
        activateTask.execute(new String[] { "" });
	}
	
	private void showSoftInputDelayed(){
		// The TimerTask runs on the Timer's own thread 500 ms later, not on the UI thread.
		Timer timer = new Timer();
		TimerTask inputRunnable = new TimerTask(){

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) licenseInput
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(licenseInput, 0);				
			}
		};
		timer.schedule(inputRunnable, 500);
	}
	
	
	/**
	 * An existing dialog is reused with its original message, so resId only matters when
	 * loadingDialog3 is null.
	 */
	private void showLoading(int resId) {
		if (loadingDialog3 == null) {
			loadingDialog3 = new BaseLoadingDialog(this, R.style.MyDialog, true, getString(resId));			
		}
		loadingDialog3.show();
	}
	
	class LicenseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.license_unlock:
				submitLicense();
				break;
			case R.id.sureBtn:
			{
				if(bindDialog!=null){
					bindDialog.dismiss();
				}
				goToHome(true);
				break;
			}
			case R.id.cancelBtn:
			{
				if(bindDialog!=null){
					bindDialog.dismiss();
				}
				goToHome(false);
				break;
			}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		
		accountInfo = AppHub.Companion.getHub().getAccountInfo();
		
		initViews();		
		showSoftInputDelayed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. While loading it hides the dialog and cancels the request
		// instead of leaving; otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog3 != null && loadingDialog3.isShowing()) {
				hideLoading();
				if(activateTask != null){
					activateTask.cancel();
					activateTask = null;
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public void onTaskFailed(int taskType) {
		activateTask =null;
		hideLoading();
		if(taskType==20){
			DialogToastHelper.getInstance().showToastResId(getApplicationContext(), R.string.trade_license_active_fail1, 1000);
		}
	}

	@Override
	public void onTaskComplete(int taskType, HttpResponse response) {
		activateTask = null;
		if(taskType == 20){
			hideLoading();
			// The server's result is cast to String and shown whatever the status is. Only an OK
			// status moves on.
			DialogToastHelper.getInstance().showToastText(getApplicationContext(), (String)response.result, 1000);
			if (DataService.STATUS_OK.equals(response.status)) {
				// No account means going home directly. An account with an empty mobile number
				// gets the bind-phone dialog, whose buttons then call goToHome.
				if(this.accountInfo == null){
					goToHome(false);
				}else {
					String mobile = this.accountInfo.getMobile();
					if (!StringUtils.isEmpty(mobile)) {
						goToHome(false);
					} else {
						showBindPhoneDialog();
					}
				}
			}
		}
		
	}

}
