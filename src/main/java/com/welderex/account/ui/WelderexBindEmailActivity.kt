/*
 * Screen where a user enters an email address and binds it to their account. Typing toggles a
 * clear button through a text watcher. Submitting requires the policy checkbox to be ticked and
 * the address to pass validation. If the network is up, the bind request runs off the main thread
 * while a loading dialog shows. On success the screen returns RESULT_OK and closes; on failure it
 * shows the response message in a snackbar.
 */
package com.welderex.account.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import welderex.hub.WelderexBindEmailBinding
import welderex.hub.PropertyDelegate
import welderex.hub.Validators
import cn.telleto.android.digitize.wys_modern_german.R.id as ViewIds
import welderex.hub.setVisible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelderexBindEmailActivity : AppBaseViewBindingActivity<WelderexBindEmailBinding>(), View.OnClickListener {

    /**
     * Keeps the clear button visible only while the field holds text; deleting the last character
     * leaves s empty, so the button goes GONE.
     */
    private val emailWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.clearButton.setVisibility(if (s == null || s.isEmpty()) View.GONE else View.VISIBLE)
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME

        // Only environments reporting pad support let orientation follow the sensor; all others
        // keep the orientation set elsewhere.
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun initViews() {
        binding.titleBar.titleText.text = getString(ExistStringIds.bindEmailTitle)
        binding.emailInput.addTextChangedListener(emailWatcher)
        binding.clearButton.setOnClickListener(this)
        binding.submitButton.setOnClickListener(this)
        // Icon resource read by key; only shown when one is set
        val iconId: Int by PropertyDelegate("0024", 0)
        // The delegate default of 0 means no icon, so only a positive id is used as a resource;
        // extraField and iconView are nullable, so the icon is skipped when either is absent.
        if (iconId > 0) {
            binding.extraField?.iconView?.visibility = View.VISIBLE
            binding.extraField?.iconView?.setImageResource(iconId)
        }
        binding.titleBar.backButton.setOnClickListener {
            finish()
        }

        binding.policyBar.agreementText.setOnClickListener {
            WelderexUserPolicyApi.showUserServicesAgreement(this, WelderexAppEnvApi.atypeId.toString())
        }
        binding.policyBar.privacyText.setOnClickListener {
            WelderexUserPolicyApi.showUserPrivacyPolicy(this, WelderexAppEnvApi.atypeId.toString())
        }
        // Runs after the policy click handlers are wired.
        applyEducationalDeviceUi()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // A null view gives a null id that matches neither branch, so the click is ignored.
        if (id == (ViewIds.clearButton)) {
            binding.emailInput.setText("")
        } else if (id == ViewIds.submitButton) {
            val checkbox = findViewById<AppCompatCheckBox>(ViewIds.policyCheckBox)
            // A missing checkbox does not block submission; only a present, unchecked one does,
            // and then the keyboard is hidden before the toast.
            if (checkbox != null && !checkbox.isChecked) {
                WelderexAppKeyboardApi.hideKeyboard(currentFocus)
                WelderexAppUiApi.showToast(ExistStringIds.pleaseAgreePolicy)
                return
            }
            // Null text becomes an empty string, and Validators.checkAccount decides whether it
            // may be sent; the request only goes out when that returns true.
            val email = binding.emailInput.text?.toString() ?: ""
            if (Validators.checkAccount(this, email)) {
                requestBindEmail(email)
            }
        }
    }

    private fun requestBindEmail(email: String) {
        // Checked before the coroutine starts, so no loading dialog appears when offline.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, ExistStringIds.networkUnavailable)
            return
        }
        launch(Dispatchers.Main) {
            showLoadingDialog(ExistStringIds.loading, true)
            // The bind call runs on the IO dispatcher and is awaited, so the result is handled
            // back on Main.
            val response = async(Dispatchers.IO) {
                AccountApi.bindEmail(email)
            }.await()
            // A state of exactly 1 counts as success; any other value, such as 0, shows
            // response.msg. Both branches dismiss the dialog first.
            if (response.state == 1) {
                dismissLoadingDialog()
                showToastAndFinish()
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, response.msg)
            }
        }
    }

    private fun showToastAndFinish() {
        WelderexAppUiApi.showToast(getString(ExistStringIds.bindEmailSuccess))
        // RESULT_OK tells the calling screen the bind succeeded.
        setResult(RESULT_OK)
        finish()
    }

    // On educational devices the policy is accepted up front and its row hidden
    private fun applyEducationalDeviceUi() {
        // Any exception from the device check or the view lookups is logged under getTag() instead
        // of being thrown out of initViews.
        runCatching {
            if (WelderexAppEnvApi.isEducationalDevices()) {
                findViewById<AppCompatCheckBox>(ViewIds.policyCheckBox)?.isChecked = true
                findViewById<LinearLayout>(ViewIds.policyLayout)?.setVisible(false)
            }
        }.onFailure { e ->
            WelderexLogApi.exception(getTag(), e)
        }
    }

    override fun onDestroy() {
        // Detaches the watcher added in initViews before the base class tears down.
        binding.emailInput.removeTextChangedListener(emailWatcher)
        super.onDestroy()
    }
}
