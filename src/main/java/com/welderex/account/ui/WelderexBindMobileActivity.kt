/*
 * Binds a phone number to an account: the user types an 11-digit number, asks for an SMS or voice
 * verification code, then confirms with that code. Intent extras supply the openId, account type,
 * display name, icon and an optional follow-up intent. Account type 4, the default, sends both
 * requests through AccountApi.requests; any other type goes through sendCode and loginByMobile. A
 * sent code locks the get-code button behind a 60-second countdown. A successful confirm ends in
 * finishWithResult, which returns RESULT_OK, announces the account change and starts the follow-up
 * intent; for non-4 types the profile is saved and refreshed first.
 */
package com.welderex.account.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi
import welderex.hub.AccountApi
import welderex.hub.CacheKey
import cn.telleto.android.digitize.wys_modern_german.R.color as ColorRes
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import welderex.hub.WelderexBindMobileBinding
import welderex.hub.WelderexSignInHelper
import welderex.hub.Validators
import cn.telleto.android.digitize.wys_modern_german.R.id as ViewIdRes
import welderex.hub.setVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WelderexBindMobileActivity : AppBaseViewBindingActivity<WelderexBindMobileBinding>(), View.OnClickListener {
    /**
     * Kept as a field so onDestroy can remove the same watcher instance that initViews registered.
     */
    private val phoneTextWatcher = PhoneTextWatcher()
    private   var openId : String? = null
    /**
     * The value 4 picks the update-mobile path in both request methods; initViews uses the same
     * default when the extra is absent.
     */
    private   var accountType = 4
    /**
     * Follow-up screen started by finishWithResult just before this activity finishes; it may be
     * null.
     */
    private var nextIntent: Intent? = null
    private var accountName: String? = null
    private var accountIcon: String? = null
    /**
     * Created on the first successful code request and reused for every later one.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object

    private inner class PhoneTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * The clear button shows whenever there is any text. The get-code color turns enabled only
         * for exactly 11 digits, so "1380013800" (10 characters) stays disabled. Only the color
         * changes here; onClick checks the number again.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.form.clearPhoneButton.visibility =  if(s.isNullOrEmpty()) View.GONE else View.VISIBLE
            val b = s != null && s.length == 11 && Validators.isDigits(s.toString());
            val color =    if(b) WelderexAppUiApi.getCompatColor(ColorRes.code_button_enabled) else WelderexAppUiApi.getCompatColor(ColorRes.code_button_disabled);
            binding.form.getCodeButton.setTextColor(color);
        }
     

        override fun afterTextChanged(s: Editable?) {

        }
    }

    override fun initViews() {
        // These extras decide the hint, the button text and the request path, so they are read
        // before any listener can fire.
        openId = intent.getStringExtra("extra_openid")
        accountName = intent.getStringExtra("extra_account_name");
        accountIcon = intent.getStringExtra("extra_account_icon");
        accountType =   intent.getIntExtra("extra_account_type",4)

        nextIntent = intent.getParcelableExtra<Intent>("action_next_intent");
        binding.form.phoneEdit.requestFocus();
        // With no openId the screen reads as binding a phone, otherwise as a plain phone entry
        // with a confirm button.
        binding.form.phoneEdit.hint = getString(if(openId.isNullOrEmpty()) ExistStringIds.bind_phone_hint else ExistStringIds.phone_hint)
        binding.form.phoneEdit.addTextChangedListener(phoneTextWatcher);

        binding.titleBar.titleText.text = getString(ExistStringIds.bind_phone);
        binding.confirmButton.setText(if(openId.isNullOrEmpty()) ExistStringIds.bind_phone else ExistStringIds.confirm)

        binding.form.clearPhoneButton.setOnClickListener(this);
        binding.form.getCodeButton.setOnClickListener(this);
        binding.form.voiceGroup.voiceButton.setOnClickListener(this)
        binding.confirmButton.setOnClickListener(this);


        // Read through a CacheKey delegate that defaults to 0, so the icon view stays hidden
        // unless a positive resource id is stored.
        val iconId by CacheKey<Int>("0024",0)
        if(iconId > 0){
            binding.accountInfo?.accountIconView?.visibility = View.VISIBLE
            binding.accountInfo?.accountIconView?.setImageResource(iconId)
        }

        binding.titleBar.backButton.setOnClickListener {
            finish()
        }

        binding.agreementRow.userAgreementView.setOnClickListener {
            WelderexUserPolicyApi.showUserServicesAgreement(this, WelderexAppEnvApi.atypeId.toString())
        }

        binding.agreementRow.privacyPolicyView.setOnClickListener {
            WelderexUserPolicyApi.showUserPrivacyPolicy( this,   WelderexAppEnvApi.atypeId.toString())
        }

        // Runs after the listeners are set, so a pre-checked agreement box is already in place
        // before any click.
        applyEducationalDeviceSettings()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when(v?.id){
            ViewIdRes.clear_phone_view -> {
                binding.form.phoneEdit.setText("")
            }

            ViewIdRes.get_code_btn -> {
                // Focus moves to the code field before validation, so the user is ready to type
                // the code once it arrives.
                binding.form.codeEdit.requestFocus()
                val  phone =  (binding.form.phoneEdit.text?.toString() ?: "")
                val phoneCode =  Validators.checkPhoneNumber(this, phone);
                // A false result from the validator ends the click with no request sent.
                if(!phoneCode) return;
                sendVerifyCode(phone, false)
            }

            ViewIdRes.voice_button -> {
                binding.form.codeEdit.requestFocus()
                val  phone =  (binding.form.phoneEdit.text?.toString() ?: "")
                val phoneCode =  Validators.checkPhoneNumber(this, phone);
                if(!phoneCode) return;
                sendVerifyCode(phone, true)
            }

            ViewIdRes.confirm_button ->{

                // The checkbox is looked up by id and may be absent. When it is null the agreement
                // counts as accepted; only a present, unchecked box blocks the confirm.
                val agreeView = findViewById<AppCompatCheckBox>(ViewIdRes.agree_checkbox)
                if (agreeView != null && !agreeView.isChecked) {
                    WelderexAppKeyboardApi.hideKeyboard( currentFocus);
                    WelderexAppUiApi.showToast( ExistStringIds.agree_policy_first )
                    return
                }

                val  phone =  (binding.form.phoneEdit.text?.toString() ?: "")
                val verifyCode =  (binding.form.codeEdit.text?.toString() ?: "")
                val phoneCode =  Validators.checkPhoneNumber(this, phone);
                // The code is validated only if the phone passed, so an invalid phone runs just
                // one check.
                val codeChecked =   phoneCode && Validators.checkVerificationCode(this, verifyCode);
                if(!phoneCode || !codeChecked) return;

                binding.form.phoneEdit.clearFocus()
                binding.form.codeEdit.clearFocus()
                submitBind(phone, verifyCode);
            }
        }
    }

    private fun submitBind(phone : String ,  code : String){
        if(!WelderexAppRequestApi.isNetworkAvailable(this)){
            WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.network_unavailable))
            return
        }

        // Runs on the main thread; only the network call is moved to IO, so the UI work after
        // await is done on the main thread.
        launch(Dispatchers.Main)
        {
            showLoadingDialog(ExistStringIds.binding_loading, true)
            // account type 4 updates the mobile of the signed-in account, other types sign in with the phone
            val authResource = async(Dispatchers.IO) {
               if(accountType == 4) AccountApi.requests.updateMobile(phone, code)
               else{
                   AccountApi.loginByMobile(phone, code, openId, accountType);
               }
            }.await()
            // State 1 is success. On success the loading dialog stays open until finishWithResult
            // dismisses it. On failure it is dismissed here and the server message is shown.
            if(authResource.state == 1){
                if(accountType == 4){
                    finishWithResult();
                }else{
                    // 登录成功,保存
                    saveLoginUserInfo(accountName,accountIcon)
                }
            }else{
                dismissLoadingDialog();
                WelderexAppUiApi.showSnackbar(window, authResource.msg)
            }

        }
    }

    /**
     * On educational devices the agreement is pre-checked and its row hidden. Any Throwable is
     * logged and swallowed so the screen still opens.
     */
    private fun applyEducationalDeviceSettings() {
        try {
            val isEducational = WelderexAppEnvApi.isEducationalDevices()
            if (isEducational) {
                val agreeCheckbox = findViewById<AppCompatCheckBox>(ViewIdRes.agree_checkbox)
                val agreementRow = findViewById<LinearLayout>(ViewIdRes.agreement_row)

                agreeCheckbox?.isChecked = true
                agreementRow?.setVisible(false)
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(getTag(), e)
        }
    }

    private fun sendVerifyCode(phoneNumber : String, voiceCode : Boolean){
        if(!WelderexAppRequestApi.isNetworkAvailable(this)){
            WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.network_unavailable))
            return
        }

        launch(Dispatchers.Main)
        {
            // The button is made unclickable before the request to block repeat taps. On success
            // it stays unclickable until the countdown's onFinish; on failure it is re-enabled at
            // once.
            binding.form.getCodeButton.isClickable = false;
            if(!voiceCode)  binding.form.getCodeButton.text = getString(ExistStringIds.sending_code)
            showLoadingDialog( if(voiceCode) ExistStringIds.requesting_voice_code else ExistStringIds.requesting_sms_code , true)
            val authResource = async(Dispatchers.IO) {
                if(accountType == 4) AccountApi.requests.requestMobileVcode(phoneNumber, voiceCode)
                else{
                    AccountApi.sendCode(phoneNumber, voiceCode);
                }
            }.await()
            if(authResource.state == 1){
                dismissLoadingDialog();
                WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.code_sent_to, phoneNumber))
                // After a voice code is sent, the voice tip replaces the SMS and voice buttons;
                // onFinish or a failure brings them back.
                if(voiceCode){
                    binding.form.voiceGroup.voiceTipView.visibility = View.VISIBLE
                    binding.form.voiceGroup.smsButton.visibility = View.GONE
                    binding.form.voiceGroup.voiceButton.visibility = View.GONE
                }else{
                    binding.form.getCodeButton.text = getString(ExistStringIds.get_code)
                }
                startCountdown()
                WelderexLogApi.uLog( if(voiceCode) "bind mob get voice code onsuccess." else "bind mob get sms code onsuccess.")
            }else{
                dismissLoadingDialog();
                WelderexAppUiApi.showSnackbar(window, authResource.msg)
                binding.form.getCodeButton.isClickable = true;
                if(voiceCode){
                    binding.form.voiceGroup.voiceTipView.visibility = View.GONE
                    binding.form.voiceGroup.smsButton.visibility = View.VISIBLE
                    binding.form.voiceGroup.voiceButton.visibility = View.VISIBLE
                }else{
                    binding.form.getCodeButton.text = getString(ExistStringIds.get_code)
                }
                WelderexLogApi.uLog( (if(voiceCode) "bind mob get voice code " else "bind mob get sms code ") + authResource.msg + ".")
            }
        }
    }

    /**
     * If a timer already exists it is cancelled and started again from the full 60 s; otherwise
     * one is created. Either way exactly one countdown runs.
     */
    private fun startCountdown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        } else {
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The remaining time is shown in whole seconds by integer division, so 59400
                    // ms displays as 59.
                    binding.form.getCodeButton.text = getString(ExistStringIds.resend_countdown, millisUntilFinished / 1000)
                }

                // When the countdown ends, the button becomes clickable again, the resend hint
                // appears and both code options come back.
                override fun onFinish() {
                    binding.form.getCodeButton.isClickable = true;
                    binding.form.getCodeButton.text = getString(ExistStringIds.get_code)
                    binding.form.voiceGroup.resendHint.visibility = View.VISIBLE
                    binding.form.voiceGroup.voiceTipView.visibility = View.GONE
                    binding.form.voiceGroup.smsButton.visibility = View.VISIBLE
                    binding.form.voiceGroup.voiceButton.visibility = View.VISIBLE
                }
            }
        }

        countDownTimer?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pads follow the sensor orientation; other devices keep the activity's default
        // orientation.
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME

        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }
    /**
     * The timer is cancelled so its callbacks cannot touch the binding after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        binding.form.phoneEdit.removeTextChangedListener(phoneTextWatcher)
        countDownTimer?.cancel()
        super.onDestroy()
    }



    /**
     * The nickname and icon are filled in locally only where the stored value is empty. The safe
     * calls skip this when there is no logged-in user info, and the result is saved either way.
     * The server update always receives the passed name and icon. The refreshed user info is
     * fetched on IO before finishing on the main thread.
     */
    private fun saveLoginUserInfo(name : String?, icon : String?){
        val userInfo = WelderexAppAccountApi.getLoginUserInfo()
        if (!name.isNullOrEmpty()) {
            if (userInfo?.nickname.isNullOrEmpty()) {
                userInfo?.nickname = name
            }
        }
        if (!icon.isNullOrEmpty()) {
            if (userInfo?.iconUrl.isNullOrEmpty()) {
                userInfo?.iconUrl = icon
            }
        }
        WelderexAppAccountApi.saveUserInfo(userInfo)

        launch(Dispatchers.Main)
        {
            withContext(Dispatchers.IO){
                AccountApi.updateNickName(name, null, icon, null, null, null, null, null, null, null);
                AccountApi.fetchUserInfo();
            }

                finishWithResult();

        }
    }


    /**
     * The order matters: the dialog is dismissed and the result set before finish. The
     * account-change notice and the follow-up activity start happen before this activity closes.
     */
    private fun finishWithResult() {
        dismissLoadingDialog()
        WelderexAppUiApi.showToast(getString(ExistStringIds.bind_success));
        setResult(Activity.RESULT_OK);
        WelderexSignInHelper.notifyAccountChanged();
        nextIntent?.let {
            startActivity(it);
        }
        finish();
    }
}
