/*
 * Lets the user change the nickname. A text watcher shows the clear button only while the input
 * has text. The submit button runs Validators.checkUserName, then checks the network. When the
 * network is up, it calls AccountApi.updateNickName on the IO dispatcher while a loading dialog is
 * shown. On success the activity returns RESULT_OK and finishes; otherwise the server message is
 * shown and the screen stays open.
 */
package com.welderex.account.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import welderex.hub.AccountApi
import welderex.hub.CacheKey
import welderex.hub.ActivitySetUserNameBinding
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import cn.telleto.android.digitize.wys_modern_german.R.id as IdRes
import welderex.hub.Validators
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelderexSetUserNameActivity : AppBaseViewBindingActivity<ActivitySetUserNameBinding>(),
    View.OnClickListener {

    private val nameTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Visibility follows the current text on every change, so clearing the field from code
        // hides the button too.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrEmpty()) {
                binding.clearButton.visibility = View.GONE
            } else {
                binding.clearButton.visibility = View.VISIBLE
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun initViews() {
        binding.nameInput.addTextChangedListener(nameTextWatcher)
        binding.titleBar.titleText.text = getString(ExistStringIds.setUserNameTitle)
        binding.clearButton.setOnClickListener(this)
        binding.submitButton.setOnClickListener(this)

        // Icon resource id comes from cache key "0024"; with the default 0 or any non-positive
        // value the icon stays untouched.
        val iconId: Int by CacheKey("0024", 0)
        if (iconId > 0) {
            binding.iconBar?.iconImage?.visibility = View.VISIBLE
            binding.iconBar?.iconImage?.setImageResource(iconId)
        }
        binding.titleBar.backButton.setOnClickListener(::onBackClicked)
    }

    override fun initData() {
    }

    private fun onBackClicked(view: View) {

        this.finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.clearButton -> {
                // Setting empty text fires the watcher, which hides the clear button.
                binding.nameInput.setText("")
            }
            IdRes.submitButton -> {
                // Null input text is treated as an empty name and still goes through validation.
                val nickname = binding.nameInput.text?.toString() ?: ""
                if (Validators.checkUserName(this, nickname)) {
                    submitName(nickname)
                }
            }
        }

    }

    private fun submitName(name: String) {
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(ExistStringIds.networkUnavailable))
        } else {
            // The coroutine is launched on the activity itself as the scope. Only the update call
            // runs on IO; dialogs, snackbars and finish stay on Main.
            launch(Dispatchers.Main) {
                showLoadingDialog(ExistStringIds.submitting, true)
                val async = async(Dispatchers.IO) {
                    AccountApi.updateNickName(name, null, null, null, null, null, null, null, null, null)
                }
                // await suspends the main coroutine without blocking the UI thread until the IO
                // call returns.
                val resp = async.await()
                dismissLoadingDialog()
                // Only state 1 counts as success; any other state shows resp.msg and leaves the
                // activity open for another try.
                if (resp.state == 1) {
                    WelderexAppUiApi.showSnackbar(window, ExistStringIds.updateSuccess)
                    this@WelderexSetUserNameActivity.setResult(Activity.RESULT_OK)
                    this@WelderexSetUserNameActivity.finish()
                } else {
                    WelderexAppUiApi.showSnackbar(window, resp.msg)
                }
            }
        }
    }

    override fun onDestroy() {
        // The watcher is detached before super.onDestroy while the binding is still in use.
        binding.nameInput.removeTextChangedListener(nameTextWatcher)
        super.onDestroy()
    }

}
