/*
 * Runs the email sign-up screen. After the views are bound, it wires the email and password
 * fields, the agreement links and the sign-up click. It also checks, in the background, whether an
 * email is already registered once focus moves from the email field to the password field. A valid
 * submission runs a pre-check request and then a sign-up request in order, each on the IO
 * dispatcher, while a loading dialog shows. Success stores a flag, starts any forwarded intent and
 * finishes with RESULT_OK.
 */
package com.welderex.account.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi

import welderex.hub.AccountApi
import welderex.hub.ActivitySignUpBinding
import welderex.hub.PropertyDelegate
import cn.telleto.android.digitize.wys_modern_german.R
import welderex.hub.Validators
import welderex.hub.setVisible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelderexSignUpActivity : AppBaseViewBindingActivity<ActivitySignUpBinding>(), View.OnClickListener {

    /**
     * Read from the "action_next_intent" extra in initViews and started only after a successful
     * sign-up; it stays null when the extra is absent.
     */
    private var nextIntent: Intent? = null
    /**
     * Kept as a field so that onDestroy removes the same instance it added.
     */
    private val textWatcher: TextWatcher = ClearButtonTextWatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        // On pads the sensor picks the orientation, which is why initViews has a landscape padding
        // branch.
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun initData() {}

    override fun initViews() {
        intent?.let {
            nextIntent = it.getParcelableExtra("action_next_intent")
        }

        binding.emailRegisteredView.inputUserEmail.addTextChangedListener(textWatcher)

        // Once the email field loses focus to the password field, check whether the email is already registered
        binding.emailRegisteredView.inputUserEmail.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Runs only when the email field loses focus to the password field; focus moving
                // anywhere else skips the registered-email check.
                if (binding.emailRegisteredView.inputUserPwd.hasFocus()) {
                    val email = binding.emailRegisteredView.inputUserEmail.text?.toString().orEmpty()

                    if (Validators.checkAccount(this, email)) {
                        checkEmailRegistered(email)
                    }
                }
            }
        }

        binding.emailRegisteredView.ivClearEmail.setOnClickListener(this)
        binding.emailRegisteredView.ivShowPwd.setOnClickListener(this)
        binding.emailRegisteredView.ivShowPwdConfirm.setOnClickListener(this)
        binding.btnSignUp.setOnClickListener(this)

        // Header icon resource; shown only when one is set
        val iconId by PropertyDelegate("0024", 0)
        // The stored value under "0024" defaults to 0, so with nothing stored the icon keeps its
        // layout visibility; only positive ids are treated as resources.
        if (iconId > 0) {
            binding.headerView?.ivIcon?.visibility = View.VISIBLE
            binding.headerView?.ivIcon?.setImageResource(iconId)
        }

        binding.toolbar.ivBack.setOnClickListener {
            this.finish()
        }

        binding.agreementView?.tvUserAgreement?.setOnClickListener {
            WelderexUserPolicyApi.showUserServicesAgreement(this, WelderexAppEnvApi.atypeId.toString())
        }

        binding.agreementView?.tvPrivacyPolicy?.setOnClickListener {
            WelderexUserPolicyApi.showUserPrivacyPolicy(this, WelderexAppEnvApi.atypeId.toString())
        }

        applyEducationalDeviceLayout()

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The left padding is a third of the screen width plus 48dp in pixels; for example, a
            // 1200px-wide screen gives 400px plus dip2px(48).
            binding.toolbar.tvTitle.setPadding(
                WelderexAppUiApi.getScreenWidth(this, false) / 3 + WelderexAppUiApi.dip2px(48f),
                0,
                0,
                0
            )
        }

        // With focus starting in the email field, moving to the password field fires the focus
        // listener above.
        binding.emailRegisteredView.inputUserEmail.requestFocus()
    }

    /**
     * Dispatches on view id; ids that match no branch do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.account -> {
                binding.emailRegisteredView.inputUserEmail.setText("")
            }

            R.id.password -> {
                togglePasswordVisibility(binding.emailRegisteredView.ivShowPwd, binding.emailRegisteredView.inputUserPwd)
            }

            R.id.password_confirm -> {
                togglePasswordVisibility(
                    binding.emailRegisteredView.ivShowPwdConfirm,
                    binding.emailRegisteredView.inputUserPwdConfirm
                )
            }

            // A missing agreement checkbox counts as agreed; only a present, unchecked one blocks
            // submission, hiding the keyboard and showing a toast.
            R.id.checkbox -> {
                val checkboxAgreement = findViewById<AppCompatCheckBox?>(R.id.checkbox_agreement)

                if (checkboxAgreement != null && !checkboxAgreement.isChecked) {
                    WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                    WelderexAppUiApi.showToast(R.string.welderex_str_tips_agreement_first)
                    return
                }

                val email = binding.emailRegisteredView.inputUserEmail.text?.toString().orEmpty()
                val password = binding.emailRegisteredView.inputUserPwd.text?.toString().orEmpty()
                val inputConfirm = binding.emailRegisteredView.inputUserPwdConfirm.text?.toString().orEmpty()

                // The && chain stops at the first failed validator, so the later checks and the
                // request run only when all earlier ones pass.
                if (Validators.checkAccount(this, email) &&
                    Validators.checkPassword(this, password, true) &&
                    Validators.checkPasswordConfirm(this, password, inputConfirm)
                ) {
                    registerAccount(email, password)
                }
            }
        }
    }

    /**
     * With no network only a snackbar appears. Otherwise preCheck must return state 1 before
     * signUp is sent, and a failure at either step shows the server's msg instead.
     */
    private fun registerAccount(email: String, password: String) {
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(R.string.welderex_str_tips_no_network))
            return
        }

        launch(Dispatchers.Main) {
            showLoadingDialog(R.string.welderex_str_tips_checking_reg_info, true)

            // The request runs on the IO dispatcher while this coroutine waits on the main thread,
            // so the dialog and snackbar calls stay on the UI thread.
            var jsonBean = async(Dispatchers.IO) {
                AccountApi.requests.preCheck(email, password)
            }.await()

            // The dialog is dismissed on both branches, so a failed pre-check never leaves it
            // showing.
            if (jsonBean.state != 1) {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, jsonBean.msg)
                return@launch
            }

            dismissLoadingDialog()

            showLoadingDialog(R.string.welderex_str_tips_registering, true)

            // The same variable is reused for the sign-up result, and only the username and
            // password fields carry values.
            jsonBean = async(Dispatchers.IO) {
                AccountApi.requests.signUp(
                    ap = null,
                    uname = email,
                    upwd = password,
                    phone = null,
                )
            }.await()

            dismissLoadingDialog()

            if (jsonBean.state == 1) {
                finishSuccess()
            } else {
                WelderexAppUiApi.showSnackbar(window, jsonBean.msg)
            }
        }
    }

    /**
     * Writes 1 under "0019", starts the forwarded intent if one was passed, then sets RESULT_OK
     * before finishing so the caller receives the result.
     */
    private fun finishSuccess() {
        PropertyDelegate.put("0019", 1)

        nextIntent?.let { startActivity(it) }

        setResult(RESULT_OK)
        this@WelderexSignUpActivity.finish()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy while the binding is still reachable.
        binding.emailRegisteredView.inputUserEmail.removeTextChangedListener(textWatcher)
        super.onDestroy()
    }

    /**
     * Gives background feedback only: no loading dialog appears, and a snackbar shows only when
     * the state is not 1.
     */
    private fun checkEmailRegistered(email: String) {
        launch(Dispatchers.Main) {
            val jsonBean = async(Dispatchers.IO) {
                AccountApi.requests.checkEmail(email, "email")
            }.await()

            if (jsonBean.state != 1) {
                WelderexAppUiApi.showSnackbar(window, jsonBean.msg)
            }
        }
    }

    /**
     * Any exception is logged under this activity's tag instead of aborting initViews. On
     * educational devices the agreement is pre-checked and its row hidden, so the sign-up
     * agreement check passes without user input.
     */
    private fun applyEducationalDeviceLayout() {
        runCatching {
            if (WelderexAppEnvApi.isEducationalDevices()) {
                val checkboxAgreement = findViewById<AppCompatCheckBox?>(R.id.checkbox_agreement)
                val layout = findViewById<LinearLayout?>(R.id.layout_user_agreement)

                checkboxAgreement?.isChecked = true
                layout?.setVisible(false)
            }
        }.onFailure {
            WelderexLogApi.exception(getTag(), it)
        }
    }

    /**
     * Declared inner so it can reach the activity's binding.
     */
    inner class ClearButtonTextWatcher : TextWatcher {

        override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

        override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {
            // A null or empty email hides the clear button (GONE), and any text shows it.
            if (arg0 == null || arg0.isEmpty()) {
                binding.emailRegisteredView.ivClearEmail.visibility = View.GONE
            } else {
                binding.emailRegisteredView.ivClearEmail.visibility = View.VISIBLE
            }
        }

        override fun afterTextChanged(p: Editable?) {}
    }

    private fun togglePasswordVisibility(btn: ImageView, edt: EditText) {
        // The button's selected state records the mode: selected means the password is visible,
        // and each call flips it along with the icon and inputType.
        if (btn.isSelected) {
            btn.isSelected = false
            btn.setImageResource(R.drawable.ic_hub_eye_invisible)
            edt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            btn.isSelected = true
            btn.setImageResource(R.drawable.ic_hub_eye_visible)
            edt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }

        // Moves the cursor after the last character once the input type has changed; for empty
        // text, no selection is set.
        val text = edt.text.toString()

        if (text.isNotEmpty()) {
            edt.setSelection(text.length)
        }
    }
}
