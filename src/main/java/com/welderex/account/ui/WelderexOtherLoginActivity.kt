/*
 * Runs a third-party sign-in for the channel named in the launching intent and turns its result
 * into an app login. initData reads the channel, an optional follow-up intent and an auth flag,
 * then startOtherLogin clears the helper's cached identity and starts the provider flow. "qq",
 * "huawei" and "weibo" answer through the helper's callback, while "wechat" arrives as a local
 * broadcast that goes through loginWithWxCode first. Both paths reach requestThirdPartyLogin,
 * which either saves the profile and calls finishLogin or, on state 4, hands off to mobile
 * binding, whose RESULT_OK comes back through onActivityResult.
 */
package com.welderex.account.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.account.repo.network.pojo.AccountWeiXinLoginEvent
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.log.api.WelderexLogApi
import welderex.hub.AccountApi
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import welderex.hub.WelderexOtherLoginBinding
import welderex.hub.WelderexSignInHelper
import welderex.hub.PropertyDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelderexOtherLoginActivity : AppBaseViewBindingActivity<WelderexOtherLoginBinding>() {
    private var loginChannel: String? = null
    private var nextIntent: Intent? = null
    /**
     * Defaults to true when the extra is absent and is only passed on to bindMobileAfterOtherAuth.
     */
    private var fromWelderexAuth = true

    companion object {}

    override fun initViews() {
        registerLoginReceiver()
        binding.backButton.setOnClickListener { v -> onBackClicked(v) }
    }

    override fun initData() {
        loginChannel = intent.getStringExtra("extra_other_login_channel")
        // A null or empty channel closes the screen before any sign-in or network check starts.
        if (loginChannel == null || loginChannel!!.isEmpty()) {
            finish()
            return
        }
        // The raw parcelable goes through resolveNextIntent, so nextIntent stays null unless it
        // resolves to an activity of this package.
        nextIntent = resolveNextIntent(intent.getParcelableExtra("action_next_intent"))
        fromWelderexAuth = intent.getBooleanExtra("extra_is_from_welderex_auth", true)
        startOtherLogin(loginChannel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLoginReceiver()
    }

    /**
     * RESULT_OK completes the login without a toast only for request code 10002, and any cancel
     * closes this screen; every result is still forwarded to the sign-in helper afterwards,
     * whichever branch ran.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(resultCode) {
            Activity.RESULT_OK -> {
                // returning from the mobile binding screen
                if (requestCode == 10002) {
                    finishLogin(false)
                }
            }
            Activity.RESULT_CANCELED -> {
                finish()
            }
        }

        WelderexSignInHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the intent only when it resolves to an activity in this app's package. The resolved
     * component is pinned onto the intent so the later startActivity targets exactly it, and the
     * four URI grant flags are cleared so launching it carries no URI grants. Null input, no match
     * or another package all give null.
     */
    private fun resolveNextIntent(target: Intent?): Intent? {
        if (target == null) return null
        val component = target.resolveActivity(packageManager) ?: return null
        if (component.packageName != packageName) return null
        target.component = component
        target.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        return target
    }

    private fun registerLoginReceiver() {
        val filter = IntentFilter()
        filter.addAction(AppBaseConstant.wxLoginAction)
        // The same receiver object must be handed to unregisterReceiver in onDestroy, which is why
        // it is a single field.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver2, filter)
    }

    private fun unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver2)
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun startOtherLogin(channel: String?) {
        // Clearing these first means a later binding hand-off only sees values set by this
        // attempt's state 4 branch.
        WelderexSignInHelper.setAccountType(null)
        WelderexSignInHelper.setOpenId(null)
        WelderexSignInHelper.setDisplayName(null)
        WelderexSignInHelper.setPhotoUrl(null)
        // Without a network the method returns before the callback is set or a provider starts,
        // leaving the screen open.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, ExistStringIds.network_error)
            return
        }

        // WeChat is handled by the broadcast receiver instead
        WelderexSignInHelper.setLoginCallback { openId, accessToken, photoUrl, displayName ->
            when(channel) {
                "qq" -> {
                    requestThirdPartyLogin(0, openId, displayName, photoUrl)
                }

                "huawei" -> {
                    requestThirdPartyLogin(3, openId, displayName, photoUrl)
                }

                "weibo" -> {
                    requestThirdPartyLogin(1, openId, displayName, photoUrl)
                }
            }
        }

        // A channel other than these four starts nothing and leaves the screen open until back is
        // pressed.
        when(channel) {
            "qq" -> {
                WelderexSignInHelper.signInWithQq(this)
            }

            "huawei" -> {
                WelderexSignInHelper.signInWithHuawei(this)
            }

            "weibo" -> {
                WelderexSignInHelper.signInWithSinaWeibo(this)
            }

            "wechat" -> {
                WelderexSignInHelper.signInWithWeixin(this)
            }
        }
    }

    /**
     * Runs on the main dispatcher with only the network call moved to IO, so await suspends
     * without blocking the UI. For example, a "weibo" user with state 1 writes 3 under "0019" and
     * goes on to saveThirdPartyUserInfo, while state 4 on an AccountLoginBean stores type 1,
     * openId, name and photo in the helper before opening mobile binding.
     */
    private fun requestThirdPartyLogin(type: Int, openId: String?, displayName: String?, photoUrl: String?) {
        launch(Dispatchers.Main) {
            showLoadingDialog(ExistStringIds.loading_login_action, true)
            val result = async(Dispatchers.IO) {
                AccountApi.thirdPartyLogin(openId, type)
            }.await()
            if (result.state == 1) {
                PropertyDelegate.put("0019", 3)
                dismissLoadingDialog()
                saveThirdPartyUserInfo(displayName, photoUrl)
            } else {
                dismissLoadingDialog()
                // account exists but has no mobile number bound yet
                if (result is AccountLoginBean && result.state == 4) {
                    WelderexAppUiApi.showSnackbar(window, ExistStringIds.not_bind_mobile_prompt)
                    WelderexSignInHelper.setAccountType(type)
                    WelderexSignInHelper.setOpenId(openId)
                    WelderexSignInHelper.setDisplayName(displayName)
                    WelderexSignInHelper.setPhotoUrl(photoUrl)
                    WelderexSignInHelper.bindMobileAfterOtherAuth(
                        this@WelderexOtherLoginActivity,
                        nextIntent,
                        fromWelderexAuth
                    )
                    // Returning here keeps the generic error snackbar below from replacing the
                    // binding prompt.
                    return@launch
                }
                WelderexAppUiApi.showSnackbar(window, result.msg)
            }
        }
    }

    /**
     * Fills nickname and icon only where the stored user has none, so a non-empty stored value is
     * kept over the provider's; a null user skips both assignments and is passed to saveUserInfo
     * unchanged.
     */
    private fun saveThirdPartyUserInfo(displayName: String?, photoUrl: String?) {
        val user = WelderexAppAccountApi.getLoginUserInfo()
        if (!displayName.isNullOrEmpty()) {
            if (user?.nickname == null || user.nickname!!.isEmpty()) {
                user?.nickname = displayName
            }
        }

        if (!photoUrl.isNullOrEmpty()) {
            if (user?.iconUrl == null || user.iconUrl!!.isEmpty()) {
                user?.iconUrl = photoUrl
            }
        }

        WelderexAppAccountApi.saveUserInfo(user)

        // The refresh result does not change the flow: both branches dismiss the dialog and finish
        // with the success toast.
        launch(Dispatchers.Main) {
            val result = async(Dispatchers.IO) { AccountApi.fetchUserInfo() }.await()
            if (result.state == 1) {
                dismissLoadingDialog()
                finishLogin(true)
            } else {
                dismissLoadingDialog()
                finishLogin(true)
            }
        }
    }

    /**
     * nextIntent is started and RESULT_OK set before finish, so the follow-up screen opens and the
     * caller receives the result as this screen closes; the helper's login state is reset each
     * time.
     */
    private fun finishLogin(showLoginSuccessToast: Boolean) {
        if (showLoginSuccessToast) {
            WelderexAppUiApi.showToast(ExistStringIds.login_success)
        }
        if (nextIntent != null) {
            startActivity(nextIntent!!)
        }
        setResult(Activity.RESULT_OK)
        WelderexSignInHelper.resetLoginState()
        finish()
    }

    /**
     * Exchanges openId and token through wxLogin, then feeds the returned nickname and head image
     * URL into requestThirdPartyLogin with type 2, so success and mobile binding behave as for the
     * other channels.
     */
    private fun loginWithWxCode(openId: String, accessToken: String?) {
        launch(Dispatchers.Main) {
            showLoadingDialog(ExistStringIds.loading_wx_login, true)
            val res = async(Dispatchers.IO) { AccountApi.wxLogin(openId, accessToken) }.await()
            if (res.state == 1) {
                dismissLoadingDialog()
                requestThirdPartyLogin(2, openId, res.nickname, res.headimgurl)
                WelderexLogApi.nLog("handlerWeixinLogin weixin login success")
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, res.msg)
            }
        }
    }

    /**
     * Only the WeChat login action is acted on; a matching broadcast without the wx_login_event
     * extra closes the screen.
     */
    private val loginReceiver2 = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                if (this.action == AppBaseConstant.wxLoginAction) {
                    val wxLoginEvent = this.getParcelableExtra<AccountWeiXinLoginEvent>("wx_login_event")
                    if (wxLoginEvent != null) {
                        loginWithWxCode(wxLoginEvent.openId, wxLoginEvent.access_token)
                    } else {
                        finish()
                    }
                }
            }
        }
    }
}
