/*
 * Runs a two-step password reset: the user enters a phone number or e-mail address and asks for an
 * SMS, voice or e-mail code, then sends the account and code to get a server token, and finally
 * enters and confirms a new password that is sent together with that token. All button clicks go
 * through the single onClick dispatcher, and the shared _token decides whether the next button
 * verifies the code or submits the new password. Each network call runs in a coroutine on the main
 * dispatcher while the request itself is awaited on the IO dispatcher. A 60-second CountDownTimer
 * kept in _timer stops code requests from being repeated too soon, and a successful submit returns
 * the account to the caller and closes the screen.
 */
package com.welderex.account.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.welderex.account.repo.network.pojo.AccountResetPwdBean
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi

import welderex.hub.AccountApi
import welderex.hub.WelderexForgetPasswordBinding
import welderex.hub.PropertyDelegate
import cn.telleto.android.digitize.wys_modern_german.R
import welderex.hub.Validators

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The activity is the click listener for every view registered in initViews, so adding a clickable
 * view means both registering it there and adding its id to the when block in onClick.
 */
internal class WelderexForgetPasswordActivity : AppBaseViewBindingActivity<WelderexForgetPasswordBinding>(), View.OnClickListener {

    /**
     * Null until resetPassword gets a success response, and never cleared in this class
     * afterwards; once set, the next button stops verifying the code and submits the new password
     * instead.
     */
    private var _token: String? = null
    /**
     * Created on the first successful code request and reused for later ones; cancelled in
     * onDestroy.
     */
    private var _timer: CountDownTimer? = null

    /**
     * Shows the clear button only while the account field has text, so typing one character shows
     * it, and emptying the field (also through the clear button) hides it again.
     */
    private val clearButtonWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.accountSection.clearButton.visibility =
                if (s.isNullOrEmpty()) View.GONE
                else View.VISIBLE
        }
        override fun afterTextChanged(editable: Editable?) {
        }
    }

    /**
     * Read through PropertyDelegate with false as the default; when true, the account field takes
     * plain text so an e-mail address can be typed.
     */
    private val isSupportEmailAccount: Boolean by PropertyDelegate("0016", false)

    override fun initViews() {
        // Removed again in onDestroy.
        binding.accountSection.accountEdit.addTextChangedListener(clearButtonWatcher)
        binding.accountSection.clearButton.setOnClickListener(this)
        binding.accountSection.sendCodeButton.setOnClickListener(this)
        binding.accountSection.voiceLayout.voiceSection3.setOnClickListener(this)
        binding.updatePwdSection.showNewPwdButton.setOnClickListener(this)
        binding.updatePwdSection.showConfirmPwdButton.setOnClickListener(this)
        binding.errorText2.setOnClickListener(this)
        binding.nextButton.setOnClickListener(this)

        // Only a positive resource id from the delegate shows the image, so the default 0 leaves
        // the icon hidden; the ?. calls are needed because the binding types iconSection as
        // nullable, so the inflated layout may not contain it.
        val iconId: Int by PropertyDelegate("0024", 0)
        if (iconId > 0) {
            binding.iconSection?.icon?.visibility = View.VISIBLE
            binding.iconSection?.icon?.setImageResource(iconId)
        }

        binding.titleBar.backButton.setOnClickListener { finish() }
        binding.titleBar.titleText.text = getString(R.string.ac_welderex_forget_password_page_txt_title)
        if (isSupportEmailAccount) {
            binding.accountSection.accountEdit.hint = getString(R.string.ac_welderex_input_phone_email_hint)
            // Without this branch the field keeps whatever hint and input type the layout gives
            // it.
            binding.accountSection.accountEdit.inputType = InputType.TYPE_CLASS_TEXT
        }
        binding.accountSection.accountEdit.requestFocus()
    }

    override fun initData() {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.clear_button -> {
                // 清除按钮
                binding.accountSection.accountEdit.setText("")
            }
            R.id.send_code_button -> {
                // 获取短信验证码
                WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                val s = binding.accountSection.accountEdit.text?.toString() ?: ""
                // SMS requests go through checkAccountLogin, while voice requests and the final
                // submit check a phone number by the phone rule and anything else by the e-mail rule.
                if (Validators.checkAccountLogin(this, s, false)) {
                    sendVerificationCode(s, false)
                }
            }
            R.id.voice_section -> {
                // 获取语音验证码
                WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                val s = binding.accountSection.accountEdit.text?.toString() ?: ""
                if (checkResetAccount(s)) {
                    sendVerificationCode(s, true)
                }
            }
            R.id.show_new_pwd_button -> {
                // 显示/隐藏密码
                togglePasswordVisibility(binding.updatePwdSection.showNewPwdButton, binding.updatePwdSection.newPwdEdit)
            }
            R.id.show_confirm_pwd_button -> {
                // 显示/隐藏确认密码
                togglePasswordVisibility(binding.updatePwdSection.showConfirmPwdButton, binding.updatePwdSection.confirmPwdEdit)
            }
            // Swaps the tip for another message in a darker color; sendVerificationCode restores
            // the original text and grey color at the start of each request.
            R.id.error_text_2 -> {
                binding.errorText2.text = getString(R.string.txt_unget_verifycode)
                binding.errorText2.setTextColor(WelderexAppUiApi.getCompatColor(R.color.color_333333))
            }
            R.id.next_button -> {
                // 提交
                val account = binding.accountSection.accountEdit.text?.toString() ?: ""
                val verificationCode = binding.accountSection.passwordEdit.text?.toString() ?: ""
                val password = binding.updatePwdSection.newPwdEdit.text?.toString() ?: ""
                val confirmPassword = binding.updatePwdSection.confirmPwdEdit.text?.toString() ?: ""
                if (_token.isNullOrEmpty()) {
                    // 没有token，发送账号和验证码到服务器，获得服务器分配的token
                    if (checkResetAccount(account)
                        && Validators.checkVerificationCode(this, verificationCode)) {
                        resetPassword(account, verificationCode)
                    }
                }
                else {
                    // 有token，说明已经获得token，此时发送新密码到服务器
                    if (Validators.checkPasswordConfirm(this, password, confirmPassword)) {
                        submitBinding(account, verificationCode, _token, password)
                    }
                    else {
                        // 确认密码错误
                        WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                    }
                }
            }
        }
    }

    /** A phone number by the phone rule, anything else by the e-mail rule. */
    private fun checkResetAccount(account: String) =
        if (Validators.isNumeric(account)) Validators.checkPhoneNumber(this, account) else Validators.checkAccount(this, account)

    /***
     * 校验验证码，获取重设密码所需的token
     * @param account 手机号码/邮箱号码
     * @param code 验证码
     */
    private fun resetPassword(account : String, code: String) {
        // Returns before the loading dialog is shown, so being offline only produces the snackbar.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window,  getString(R.string.net_error))
            return
        }

        launch(Dispatchers.Main) {
            showLoadingDialog(R.string.please_wait, true)
            // The request runs on the IO dispatcher while this coroutine waits on the main thread,
            // so the view updates below happen on the main thread.
            val r: AccountResetPwdBean = async(Dispatchers.IO) {
                AccountApi.verifyResetPasswordCode(account, code)
            }.await()
            // A state of 1 is the only value treated as success; any other state keeps the user on
            // step one and shows r.msg.
            if (r.state == 1) {
                dismissLoadingDialog()
                // The token must be stored before the step switches, because the next click of the
                // next button reads it to choose the submit path.
                _token = r.token
                switchToNewPasswordStep()
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, r.msg)
            }
        }
    }

    /***
     * 发送验证码或语音验证码到服务器
     * @param account 手机号码或邮箱地址
     * @param isVoiceVerificationCode 是否发送语音验证码
     */
    private fun sendVerificationCode(account : String, isVoiceVerificationCode : Boolean) {
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(this.window, getString(R.string.net_error))
            return
        }
        launch(Dispatchers.Main) {
            // The button stays unclickable for the whole request; after a success only the timer's
            // onFinish makes it clickable again, after a failure it is re-enabled at once below.
            binding.accountSection.sendCodeButton.isClickable = false
            if (!isVoiceVerificationCode) {
                binding.accountSection.sendCodeButton.text = getString(R.string.txt_bind_mobile_needing_saving_verify_code)
            }
            binding.errorText.visibility = View.GONE
            binding.errorText2.visibility = View.GONE
            // The voice-code tip is reset and hidden here; it is shown again after a failed e-mail
            // request or when the timer ends for a non-numeric account.
            binding.errorText2.text = getString(R.string.txt_verifycode_getvoice_tips)
            binding.errorText2.setTextColor(WelderexAppUiApi.getCompatColor(R.color.color_666666))
            showLoadingDialog(if(isVoiceVerificationCode) R.string.v_code_in_sending else R.string.s_code_in_sending, true)

            val r = async(Dispatchers.IO) {
                AccountApi.sendVerificationCode(account, isVoiceVerificationCode)
            }.await()

            if (r.state == 1) {
                dismissLoadingDialog()
                // A digits-only account counts as a phone, so "12345" gets the SMS message, while
                // an address with letters gets the e-mail message plus the same text in errorText.
                val isPhone = Validators.isNumeric(account)

                WelderexAppUiApi.showSnackbar(
                    this@WelderexForgetPasswordActivity.window,
                    if (isPhone) getString(R.string.s_code_had_sended, account)
                    else getString(R.string.email_code_had_sended, account)
                )

                // After a voice request succeeds only voiceSection stays visible; voiceSection2
                // and voiceSection3 come back after a failure or when the timer ends.
                if (isVoiceVerificationCode) {
                    binding.accountSection.voiceLayout.voiceSection.visibility = View.VISIBLE
                    binding.accountSection.voiceLayout.voiceSection2.visibility = View.GONE
                    binding.accountSection.voiceLayout.voiceSection3.visibility = View.GONE
                }
                else {
                    binding.accountSection.sendCodeButton.text = getString(R.string.send_code_hint2)
                }

                if (!isPhone) {
                    binding.errorText.text = getString(R.string.email_code_had_sended, account)
                    binding.errorText.visibility = View.VISIBLE
                }

                startCountdownTimer()
                WelderexLogApi.uLog(if (isVoiceVerificationCode) "bind mob get voice code onsuccess." else "bind mob get sms code onsuccess.")
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(
                    window,
                    if (r.msg.isNullOrEmpty()) getString(R.string.net_error) else r.msg
                )
                binding.accountSection.sendCodeButton.isClickable = true

                if (isVoiceVerificationCode) {
                    binding.accountSection.voiceLayout.voiceSection.visibility = View.GONE
                    binding.accountSection.voiceLayout.voiceSection2.visibility = View.VISIBLE
                    binding.accountSection.voiceLayout.voiceSection3.visibility = View.VISIBLE
                }
                else {
                    binding.accountSection.sendCodeButton.text = getString(R.string.send_code_hint2)
                }

                WelderexLogApi.uLog("bind mob get ${if(isVoiceVerificationCode) "voice" else "sms"} code ${r.msg}.")

                // After a failure a phone number is offered voiceSection4, while any other account
                // gets the errorText2 tip instead.
                if (Validators.isNumeric(account)) {
                    binding.accountSection.voiceLayout.voiceSection4.visibility = View.VISIBLE
                }
                else {
                    binding.errorText2.visibility = View.VISIBLE
                }
            }
        }
    }

    /***
     * 开始倒计时，在60秒之内不能再次发送验证码请求
     */
    private fun startCountdownTimer() {
        // Only the first call creates the timer; later calls cancel the running one, and the start
        // call below restarts the same object from the full 60 seconds.
        if( _timer != null ) {
            _timer!!.cancel()
        }
        else {
            _timer = object : CountDownTimer(60 * 1000L, 1000L) {
                override fun onTick(time: Long) {
                    // onTick gets the remaining milliseconds, and integer division turns them into
                    // whole seconds, so 42,600 ms shows as 42.
                    binding.accountSection.sendCodeButton.text = getString(R.string.send_code_hint3, time / 1000)
                }

                // Which fallback is shown depends on what the account field holds when the timer
                // ends, not on the account the code was sent to.
                override fun onFinish() {
                    binding.accountSection.sendCodeButton.isClickable = true
                    binding.accountSection.sendCodeButton.text = getString(R.string.send_code_hint2)
                    val account = binding.accountSection.accountEdit.text?.toString() ?: ""

                    if (Validators.isNumeric(account)) {
                        binding.accountSection.voiceLayout.voiceSection4.visibility = View.VISIBLE
                        binding.accountSection.voiceLayout.voiceSection.visibility = View.GONE
                        binding.accountSection.voiceLayout.voiceSection2.visibility = View.VISIBLE
                        binding.accountSection.voiceLayout.voiceSection3.visibility = View.VISIBLE
                    }
                    else {
                        binding.accountSection.voiceLayout.voiceSection4.visibility = View.GONE
                        binding.errorText2.visibility = View.VISIBLE
                    }
                }
            }
        }
        _timer?.start()
    }

    /***
     * 提交新密码
     * @param account  手机号码/邮箱号码
     * @param verificationCode  验证码
     * @param token 服务器分配的token
     * @param password 密码
     */
    private fun submitBinding(account: String, verificationCode: String, token: String?, password: String) {
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(R.string.net_error))
            return
        }

        launch(Dispatchers.Main) {
            showLoadingDialog(R.string.txt_submitbinding_hint1, true)

            val r = async(Dispatchers.IO) {
                AccountApi.submitNewPassword(account, password, token, verificationCode)
            }.await()

            // On success the account goes back to the caller under "extra_show_account" with
            // RESULT_OK; on failure the password step stays open and the stored token is reused on
            // the next try.
            if (r.state == 1) {
                dismissLoadingDialog()
                WelderexAppUiApi.showToast(getString(R.string.txt_submitbinding_hint2))
                val i = Intent()
                i.putExtra("extra_show_account", account)
                setResult(RESULT_OK, i)
                finish()
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, r.msg)
            }
        }
    }

    /***
     * 切换到输入密码步骤
     */
    private fun switchToNewPasswordStep() {
        // Hiding the account section leaves only the password fields, and the next button gets the
        // submit label for step two.
        binding.accountSection.root.visibility = View.GONE
        binding.updatePwdSection.root.visibility = View.VISIBLE
        binding.nextButton.setText(R.string.submit)
        binding.updatePwdSection.newPwdEdit.requestFocus()
    }


    /***
     * 显示/隐藏密码
     * @param showPwdButton  显示密码按钮
     * @param editText 密码
     */
    private fun togglePasswordVisibility(showPwdButton : ImageView, editText: EditText?) {
        // 显示密码
        val isSelected = showPwdButton.isSelected

        // The button's selected state is the toggle flag: unselected means the text is currently
        // hidden, so this branch makes it visible and changes the icon.
        if(!isSelected){
            showPwdButton.isSelected = true
            showPwdButton.setImageResource(R.mipmap.password_hide)
            editText?.apply {
                inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }
        else {
            // 隐藏密码
            showPwdButton.isSelected = false
            showPwdButton.setImageResource(R.mipmap.password_show)
            editText?.apply {
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }

        // If editText is null, toString on the null text gives the string "null", so the editText
        // null check is what protects setSelection; changing the input type can move the cursor,
        // so it is put back at the end of the text.
        val text = editText?.text.toString()
        if (text.isNotEmpty() && editText != null) {
            editText.setSelection(text.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        // On pads the screen follows the sensor orientation; otherwise the orientation is left
        // unchanged.
        if (WelderexAppEnvApi.isSupportPad) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    /**
     * The watcher is removed and the timer cancelled before super.onDestroy, so no later onTick or
     * onFinish updates the views of the closed screen.
     */
    override fun onDestroy() {
        binding.accountSection.accountEdit.removeTextChangedListener(clearButtonWatcher)
        _timer?.cancel()
        super.onDestroy()
    }

    companion object
}
