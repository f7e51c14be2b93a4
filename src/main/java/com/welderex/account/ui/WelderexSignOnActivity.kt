/*
 * Runs a sign-in screen with two modes, phone number plus verification code and account plus
 * password, and setSwitchMobile swaps which input section is shown. initViews reads launch extras
 * through handleIntent, prefills both modes from stored account info, picks the starting mode, and
 * hosts an OtherLoginView built with the same extras. onClick validates input with Validators and
 * then calls sendVerificationCode or startOtherLogin. Each of these runs AccountApi on
 * Dispatchers.IO inside a Main coroutine and updates views once it resumes. A successful login
 * records the mode, starts nextIntent if one was given and finishes; results from child screens
 * may also finish this screen or prefill the account field.
 */
package com.welderex.account.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.ViewCompat
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi
import welderex.hub.ActivityBinding
import welderex.hub.AccountApi
import welderex.hub.CacheKey
import cn.telleto.android.digitize.wys_modern_german.R.color as ColorIds
import cn.telleto.android.digitize.wys_modern_german.R.drawable as DrawableIds
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import cn.telleto.android.digitize.wys_modern_german.R.id as IdRes
import welderex.hub.Validators
import welderex.hub.WelderexSignInHelper
import welderex.hub.setVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelderexSignOnActivity : AppBaseViewBindingActivity<ActivityBinding>(), View.OnClickListener {

    /**
     * Created on the first code request and restarted on later ones; onDestroy cancels it so its
     * callbacks stop touching binding.
     */
    private var countDownTimer: CountDownTimer? = null
    private var otherLoginView: OtherLoginView? = null
    /**
     * True selects the phone-and-code mode. It is written only by setSwitchMobile, and
     * startOtherLogin reads it to choose which AccountApi login call to make.
     */
    private var switchMobile = false
    /**
     * These three are overwritten from the launch extras by handleIntent, and a missing extra
     * leaves null. nextIntent is started after success, on back and on the one-key path.
     */
    private var nextIntent: Intent? = null
    private var flashmobAccountId: String? = null
    private var pageTitle: String? = null

    // 0: mobile code login, 1: account password login
    private var lastLoginType by CacheKey("0019", 0)
    /**
     * Decides the account hint and is passed to checkAccountLogin, so it changes which account
     * strings pass validation.
     */
    private val isSupportNameAccount by CacheKey("0020", false)
    private var isSupportEmailAccount by CacheKey("0016", false)

    /**
     * Shows binding.g.d while the phone text is non-empty. binding.g.h gets ColorIds.b only for
     * exactly 11 numeric characters: "13800138000" qualifies, while a 10-digit number or
     * "1380013800a" falls back to ColorIds.a.
     */
    private val mobileWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.g.d.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.g.h.setTextColor(WelderexAppUiApi.getCompatColor(
                    if (s?.length == 11 && Validators.isNumeric(s.toString()))
                        ColorIds.b else ColorIds.a
            ))
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Shows binding.b.f only while the account text is non-empty.
     */
    private val accountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.b.f.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    override fun initViews() {
        // Called with initData true so it skips setSwitchMobile; the mode is chosen further down,
        // after both fields are prefilled.
        handleIntent(intent, true)
        binding.g.c.addTextChangedListener(mobileWatcher)
        binding.b.d.addTextChangedListener(accountWatcher)

        // An explicit account id from the extras takes priority; otherwise the last logged-in
        // user's info is used. Either source may yield null, which leaves the fields empty.
        val accountInfo = if (!flashmobAccountId.isNullOrEmpty())
            WelderexAppAccountApi.getOtherUserInfo(flashmobAccountId!!)
        else WelderexAppAccountApi.getLastLoginUserInfo()

        // Keeps the layout's default title unless the extra supplied a non-empty one.
        pageTitle.let { if (!it.isNullOrEmpty()) binding.h.h.text = it }

        binding.h.b.setImageResource(DrawableIds.a)

        // On the one-key login page an extra text view is shown, and tapping it starts nextIntent
        // and then finishes.
        if (WelderexSignInHelper.isOneKeyLoginPage()) {
            binding.h.g.setVisible(true)
            binding.h.g.text = getString(ExistStringIds.g)
            binding.h.g.setTextColor(themeColor)
            binding.h.g.setOnClickListener(::onBackClick)
        } else {
            binding.h.g.setVisible(false)
        }

        if (WelderexAppEnvApi.isSupportAutoGetExperiencePeriod) {
            // The hint is read through CacheKey, with a string resource as the default, and
            // rendered as HTML in both sections.
            val getExperiencePeriodHint by CacheKey("00594", getString(ExistStringIds.f))
            binding.b.h.setVisible(true)
            binding.b.h.text = WelderexAppStringApi.text2Html(getExperiencePeriodHint)
            binding.g.g.setVisible(true)
            binding.g.g.text = WelderexAppStringApi.text2Html(getExperiencePeriodHint)
        }

        // If the extra is present its value picks the mode, and the default true is used only
        // then. If it is absent, lastLoginType 0 picks phone mode. Example: no extra and
        // lastLoginType 1 gives account mode with the soft keyboard requested.
        val hasMobileExtra = intent.hasExtra("action_switch_mobile_login")
        val switchMobileFlag = intent.getBooleanExtra("action_switch_mobile_login", true)

        if ((hasMobileExtra && switchMobileFlag) || (!hasMobileExtra && lastLoginType == 0)) {
            // Both branches fill both fields with the cursor at the end, so switching modes later
            // keeps the prefilled values.
            binding.g.c.setText(if (accountInfo?.mobile.isNullOrEmpty()) "" else accountInfo?.mobile)
            binding.g.c.setSelection(if (!accountInfo?.mobile.isNullOrEmpty()) accountInfo?.mobile?.length ?: 0 else 0)
            binding.b.d.setText(accountInfo?.username ?: "")
            binding.b.d.setSelection(accountInfo?.username?.length ?: 0)
            setSwitchMobile(true)
        } else {
            binding.b.d.setText(accountInfo?.username ?: "")
            binding.b.d.setSelection(accountInfo?.username?.length ?: 0)
            binding.g.c.setText(if (!accountInfo?.mobile.isNullOrEmpty()) accountInfo?.mobile ?: "" else "")
            binding.g.c.setSelection(if (!accountInfo?.mobile.isNullOrEmpty()) accountInfo?.mobile?.length ?: 0 else 0)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            setSwitchMobile(false)
        }

        // Name support wins over email support; with neither, the hint is b0.
        binding.b.d.setHint(
            when {
                isSupportNameAccount -> ExistStringIds.d0
                isSupportEmailAccount -> ExistStringIds.c0
                else -> ExistStringIds.b0
            }
        )

        // Clears the container so the new OtherLoginView is its only child.
        binding.f.removeAllViews()
        // isMobile captures switchMobile as it is at this moment, not as it changes later.
        // onPrivacyRequest blocks with a toast only when checkbox b1 exists and is unchecked; if
        // the checkbox is absent it returns true.
        otherLoginView = OtherLoginView(
            isWelderexPage = true,
            activity = this,
            pageTitle = pageTitle,
            uid = flashmobAccountId,
            nextStepIntent = nextIntent,
            flashmob = intent?.getStringExtra("action_flashmob"),
            flashticket = intent?.getStringExtra("action_flashticket"),
            isMobile = switchMobile,
            onPrivacyRequest = {
                val cb = findViewById<AppCompatCheckBox>(IdRes.b1)
                if (cb != null && !cb.isChecked) {
                    WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                    WelderexAppUiApi.showToast(ExistStringIds.s)
                    false
                } else true
            }
        ).also {
            binding.f.addView(it)
            // The cast requires binding.f to be a LinearLayout, whose addView supplies
            // LinearLayout.LayoutParams; the view is then stretched to full width.
            val lp = it.layoutParams as LinearLayout.LayoutParams
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = lp
        }

        // All of these go through onClick, which dispatches on view id. binding.h.b instead has
        // its own handler.
        binding.g.d.setOnClickListener(this)
        binding.b.f.setOnClickListener(this)
        binding.g.h.setOnClickListener(this)
        binding.g.e.c.setOnClickListener(this)
        binding.b.i.setOnClickListener(this)
        binding.b.g.setOnClickListener(this)
        binding.c.setOnClickListener(this)
        binding.h.b.setOnClickListener(::onNormalLoginClick)

        // The default 0 means no icon; any positive value is used as a drawable resource.
        val iconId by CacheKey("0024", 0)
        if (iconId > 0) {
            binding.d?.c?.visibility = View.VISIBLE
            binding.d?.c?.setImageResource(iconId)
        }

        val orientation = resources.configuration.orientation
        // In landscape the title is indented by a third of the screen width plus dip2px(48F).
        // Example: a width of 1200 and a dip2px result of 96 give 496.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.h.h.setPadding(
                    WelderexAppUiApi.getScreenWidth(this, false) / 3 + WelderexAppUiApi.dip2px(48F), 0, 0, 0)
        }

        binding.e?.e?.setOnClickListener(::onAgreementClick)
        binding.e?.d?.setOnClickListener(::onPrivacyClick)

        initEducationalDevice()
    }

    override fun initData() {
        // Finishes this screen whenever the base class reports a login.
        addUserLoginListener { isLogin ->
            WelderexLogApi.error(getTag(), "isLogin=$isLogin")
            if (isLogin) finish()
        }
    }

    /**
     * Unlike the first launch, this applies the mode right away from the extra, defaulting to
     * phone mode. The fields and OtherLoginView are not rebuilt.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent, false)
    }

    private fun handleIntent(intent: Intent?, initData: Boolean) {
        intent ?: return
        flashmobAccountId = intent.getStringExtra("extra_account_id")
        nextIntent = intent.getParcelableExtra("action_next_intent")
        pageTitle = intent.getStringExtra("extra_page_title")
        if (!initData) setSwitchMobile(
                intent.getBooleanExtra("action_switch_mobile_login", true)
        )
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        when (v?.id) {
            IdRes.E -> {
                binding.g.c.setText("")
                binding.g.c.requestFocus()
            }
            IdRes.z -> {
                binding.b.d.setText("")
                binding.b.d.requestFocus()
            }
            // S0 requests an SMS code and T0 a voice code, but only after checkPhoneNumber accepts
            // the text.
            IdRes.S0 -> {
                val phone = binding.g.c?.text?.toString() ?: ""
                if (Validators.checkPhoneNumber(this, phone)) sendVerificationCode(phone, false)
            }
            IdRes.T0 -> {
                val phone = binding.g.c?.text?.toString() ?: ""
                if (Validators.checkPhoneNumber(this, phone)) sendVerificationCode(phone, true)
            }
            IdRes.Q0 -> {
                // The result arrives as 10003 in onActivityResult, which may prefill the account
                // field.
                startActivityForResult(Intent(this, WelderexForgetPasswordActivity::class.java), 10003)
            }
            IdRes.K -> {
                v?.let { togglePasswordVisibility(it) }
            }
            IdRes.d -> {
                // The checkbox gate is the same as onPrivacyRequest in initViews: it blocks only
                // when the checkbox exists and is unchecked.
                val cb = findViewById<AppCompatCheckBox>(IdRes.b1)
                if (cb != null && !cb.isChecked) {
                    WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                    WelderexAppUiApi.showToast(ExistStringIds.s)
                    return
                }
                if (switchMobile) {
                    val phone = binding.g.c?.text?.toString() ?: ""
                    val code = binding.g.b.text?.toString() ?: ""
                    if (!Validators.checkPhoneNumber(this, phone) || !Validators.checkVerificationCode(this, code)) return
                    // The code goes into startOtherLogin's password slot, and loginByMobile sends
                    // it as its second argument.
                    startOtherLogin(phone, code, null, null, null)
                } else {
                    val account = binding.b.d?.text?.toString() ?: ""
                    val pass = binding.b.e?.text?.toString() ?: ""
                    if (!Validators.checkAccountLogin(this, account, isSupportNameAccount) ||
                        !Validators.checkPassword(this, pass, false)) return
                    val isEmail = Validators.isValidEmail(account)
                    startOtherLogin(
                        if (isEmail) account else null,
                        null,
                        if (isEmail) null else account,
                        pass, account
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Parsed once on first use. It is read by initViews and setSwitchMobile.
     */
    private val themeColor by lazy { Color.parseColor(WelderexAppEnvApi.accountThemeColor) }

    private fun onBackClick(v: View) {
        nextIntent?.let { startActivity(it) }
        finish()
    }

    /**
     * nextIntent is started only on the one-key page; otherwise this just closes.
     */
    private fun onNormalLoginClick(v: View) {
        if (WelderexSignInHelper.isOneKeyLoginPage()) {
            nextIntent?.let { startActivity(it) }
        }
        finish()
    }

    private fun onPrivacyClick(v: View) =
        WelderexUserPolicyApi.showUserPrivacyPolicy(this, WelderexAppEnvApi.atypeId.toString())
    private fun onAgreementClick(v: View) =
        WelderexUserPolicyApi.showUserServicesAgreement(this, WelderexAppEnvApi.atypeId.toString())

    /**
     * This is the success exit used by startOtherLogin: it shows a toast, continues to nextIntent
     * if one is set, and closes.
     */
    private fun finishWithNextIntent() {
        WelderexAppUiApi.showToast(ExistStringIds.j0)
        nextIntent?.let { startActivity(it) }
        finish()
    }

    private fun sendVerificationCode(phone: String, isVoice: Boolean) {
        // Without a network it returns before any button state changes, so nothing needs
        // restoring.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.r0)); return
        }

        launch(Dispatchers.Main) {
            // binding.g.h stays unclickable until failure or until the countdown's onFinish
            // re-enables it.
            binding.g.h.isClickable = false
            if (!isVoice) binding.g.h.text = getString(ExistStringIds.D1)
            showLoadingDialog(if (isVoice) ExistStringIds.F0 else ExistStringIds.E0, true)
            // The IO work is awaited inside the Main coroutine, so every view update below runs on
            // the main thread.
            val bean = async(Dispatchers.IO) { AccountApi.sendCode(phone, isVoice) }.await()
            // A state of 1 is treated as success. Both kinds of code then start the 60-second
            // countdown; voice additionally swaps the binding.g.e views.
            if (bean.state == 1) {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.B, phone))
                if (isVoice) {
                    binding.g.e.d.visibility = View.VISIBLE
                    binding.g.e.e.visibility = View.GONE
                    binding.g.e.c.visibility = View.GONE
                    startCountdownTimer()
                } else {
                    binding.g.h.text = getString(ExistStringIds.D0)
                    startCountdownTimer()
                }
                WelderexLogApi.uLog(if (isVoice) "bind mob get voice code onsuccess." else "bind mob get sms code onsuccess.")
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, bean.msg)
                binding.g.h.isClickable = true
                if (isVoice) {
                    binding.g.e.d.visibility = View.GONE
                    binding.g.e.e.visibility = View.VISIBLE
                    binding.g.e.c.visibility = View.VISIBLE
                } else {
                    binding.g.h.text = getString(ExistStringIds.D0)
                }
                WelderexLogApi.uLog((if (isVoice) "bind mob get voice code " else "bind mob get sms code ") + bean.msg + ".")
                binding.g.e.b.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The arguments are positional and their meaning depends on switchMobile: in phone mode,
     * password carries the code; in account mode, authcode carries the password.
     */
    private fun startOtherLogin(mobile: String?, password: String?, userName: String?, authcode: String?, account: String?) {
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.r0)); return
        }
        launch(Dispatchers.Main) {
            showLoadingDialog(ExistStringIds.o0, true)
            val bean = async(Dispatchers.IO) {
                // switchMobile is read when the IO block runs, not when the button was clicked.
                if (switchMobile) {
                    AccountApi.loginByMobile(mobile, password, null, 5)
                } else {
                    AccountApi.loginByAccount(mobile, userName, authcode, account)
                }
            }.await()
            if (bean.state == 1) {
                // Phone mode passes the code as password, so it stores 0. Account mode passes
                // password as null, so it stores 1.
                lastLoginType = if (password.isNullOrEmpty()) 1 else 0
                dismissLoadingDialog()
                finishWithNextIntent()
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, bean.msg)
            }
        }
    }

    /**
     * The view's selected flag holds the current state. After inputType changes, the cursor is put
     * back at the end of any existing text.
     */
    private fun togglePasswordVisibility(v: View) {
        if (!v.isSelected) {
            v.isSelected = true
            binding.b.g.setImageResource(DrawableIds.j)
            binding.b.e.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            v.isSelected = false
            binding.b.g.setImageResource(DrawableIds.i)
            binding.b.e.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val s = binding.b.e.text?.toString() ?: ""
        if (s.isNotEmpty()) binding.b.e.setSelection(s.length)
    }

    /**
     * A timer that already exists is cancelled and restarted, which resets the full 60 s instead
     * of creating a second timer.
     */
    private fun startCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer?.start()
            return
        }
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The seconds are floored: 59500 ms left shows 59.
                binding.g.h.text = getString(ExistStringIds.C1, millisUntilFinished / 1000)
            }

            // Restores every control that sendVerificationCode hid or disabled.
            override fun onFinish() {
                binding.g.h.isClickable = true
                binding.g.h.text = getString(ExistStringIds.D0)
                binding.g.e.b.visibility = View.VISIBLE
                binding.g.e.d.visibility = View.GONE
                binding.g.e.e.visibility = View.VISIBLE
                binding.g.e.c.visibility = View.VISIBLE
            }
        }
        countDownTimer?.start()
    }

    private fun setSwitchMobile(isSwitchMobile: Boolean) {
        switchMobile = isSwitchMobile
        // The sign-up link appears only in account mode when email accounts are supported. Its
        // listener is never removed, only hidden.
        val showHint = isSupportEmailAccount && !switchMobile
        binding.h.f.text = getString(if (showHint) ExistStringIds.z0 else ExistStringIds.g1)
        binding.h.f.visibility = if (showHint) View.VISIBLE else View.GONE
        binding.h.f.setTextColor(themeColor)
        if (showHint) binding.h.f.setOnClickListener(::openSignUp)
        // Switching mode clears the checkbox binding.e.c, except on educational devices.
        if (!WelderexAppEnvApi.isEducationalDevices()) binding.e?.c?.isChecked = false
        binding.g.f.visibility = if (switchMobile) View.VISIBLE else View.GONE
        binding.b.b.visibility = if (switchMobile) View.GONE else View.VISIBLE
        binding.c.text = getString(
                if (isSwitchMobile) ExistStringIds.n0 else ExistStringIds.m0
        )
        // Tint failures are caught and logged so mode switching carries on.
        try {
            ViewCompat.setBackgroundTintList(binding.c, ColorStateList.valueOf(themeColor))
            ViewCompat.setBackgroundTintMode(binding.c, PorterDuff.Mode.DARKEN)
        } catch (e: Throwable) { WelderexLogApi.exception(getTag(), e) }
        if (switchMobile) binding.g.c.requestFocus() else binding.b.d.requestFocus()
    }

    private fun openSignUp(v: View) {
        val intent = Intent(this@WelderexSignOnActivity, WelderexSignUpActivity::class.java)
        // Sign-up continues to the same nextIntent; its result 10001 finishes this screen.
        nextIntent?.let { intent.putExtra("action_next_intent", it) }
        startActivityForResult(intent, 10001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is acted on. Codes 10001, 10002 and 10004 close this screen, and 10003
        // fills in the returned account and focuses binding.b.e.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                10001, 10002, 10004 -> finish()
                10003 -> {
                    val showAccount = data?.getStringExtra("extra_show_account")
                    showAccount?.let {
                        binding.b.d.setText(showAccount)
                        binding.b.e.requestFocus()
                    }
                }
                else -> {}
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initEducationalDevice() {
        try {
            // On educational devices checkbox b1 is pre-checked and a0 is hidden, so the consent
            // gates in onClick and onPrivacyRequest pass.
            if (WelderexAppEnvApi.isEducationalDevices()) {
                findViewById<AppCompatCheckBox>(IdRes.b1)?.isChecked = true
                findViewById<LinearLayout>(IdRes.a0)?.setVisible(false)
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(getTag(), e)
        }
    }

    override fun onDestroy() {
        // Detaches the watchers and cancels the timer before super.onDestroy, so no callback
        // updates views of a destroyed screen.
        binding.g.c.removeTextChangedListener(mobileWatcher)
        binding.b.d.removeTextChangedListener(accountWatcher)
        countDownTimer?.cancel()
        otherLoginView?.clearState()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // themeStyle is set after super.onCreate; on pads, sensor rotation replaces any fixed
        // orientation.
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    companion object
}
