/*
 * Shows the signed-in user's email, mobile, password state and third-party bindings, and drives
 * binding, unbinding and account cancellation from this screen. initViews paints fields from the
 * locally stored account, then refreshUserInfo fetches the remote copy and repaints. Rows are
 * routed through onClick either to child screens, whose results return under request codes 10001,
 * 10002 and 10004, or to checkThirdPartyBinding. Third-party sign-ins end in
 * bindThirdPartyAccount, reached through the WelderexSignInHelper callback or, for WeChat, through
 * a local broadcast handled by loginReceiver3. accountInfo is the shared cached account and is
 * re-read from WelderexAppAccountApi before most UI updates.
 */
package com.welderex.account.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welderex.account.repo.network.pojo.AccountWeiXinLoginEvent
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi
import welderex.hub.AccountApi
import welderex.hub.ActivityWelderexUserInfoBinding
import welderex.hub.CacheKey
import welderex.hub.R.color as ColorRes2
import welderex.hub.WelderexSignInHelper
import welderex.hub.R.id as IdRes
import welderex.hub.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so every row registered in initViews shares the single
 * onClick dispatcher, which branches on view id.
 */
class WelderexUserInfoActivity : AppBaseViewBindingActivity<ActivityWelderexUserInfoBinding>(),
    View.OnClickListener {

    /**
     * Cached copy of the logged-in account. It is null until first read; checkThirdPartyBinding
     * and onClick re-read it only when it is still null, while the refresh methods and
     * onActivityResult overwrite it each time.
     */
    private var accountInfo: AppAccountInfo? = null
    /**
     * Holds the platform key ("qq", "wechat", "weibo", "huawei") of the sign-in most recently
     * started. The login callback reads it when the callback fires, not when the callback is set.
     */
    private var thirdPartyPlatform: String? = null

    companion object {
    }

    override fun initViews() {
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        binding.linHeader.hFocusTitle.text = getString(R.string.account_user_info_title)
        binding.btnHuawei.visibility =
            if (WelderexAppEnvApi.isSupportHuaweiHms) View.VISIBLE else View.GONE
        // Email row visibility comes from a cached flag read through a CacheKey delegate, with
        // false as its default, so the row stays hidden unless the flag is set.
        val isSupportEmailAccount by CacheKey("0016", false)
        binding.linEmail.visibility =
            if (isSupportEmailAccount) View.VISIBLE else View.GONE

        // Each social button is shown only if its share channel is available. WeChat additionally
        // needs a non-empty app secret from WelderexSignInHelper.
        binding.btnWeibo.visibility = if(WelderexAppShareApi.isShareChannelAvailable("sina_weibo")) View.VISIBLE else View.GONE
        binding.btnQq.visibility = if(WelderexAppShareApi.isShareChannelAvailable("qq")) View.VISIBLE else View.GONE
        binding.btnWechat.visibility = if(WelderexSignInHelper.wxAppSecret.isNotEmpty() && WelderexAppShareApi.isShareChannelAvailable("wechat_friends")) View.VISIBLE else View.GONE
        binding.tvAccountCancel.text = WelderexAppStringApi.text2Html(getString(R.string.account_cancellation_tip))
        // 初始化数据
        refreshAccountFields()
        // Local data is painted first, so the screen fills without the network. refreshUserInfo
        // then fetches remotely and on success repaints only the account fields, not the bindings.
        refreshThirdPartyBindings()
        refreshUserInfo() // 同步最新用户数据

        // 设置点击事件
        binding.linEmailItem.setOnClickListener(this)
        binding.linMobile.setOnClickListener(this)
        binding.btnHuawei.setOnClickListener(this)
        binding.linWeibo.setOnClickListener(this)
        binding.linQq.setOnClickListener(this)
        binding.linWechat.setOnClickListener(this)
        binding.linPassword.setOnClickListener(this)
        binding.tvAccountCancel.setOnClickListener(this)
        // The back arrow finishes without calling setResult. The caller therefore sees RESULT_OK
        // only if a mobile bind or a cancellation set it earlier.
        binding.linHeader.hBack.setOnClickListener { finish() }
    }

    /**
     * Receives the WeChat authorization result posted under wxLoginAction. It is registered in
     * registerLoginReceiver and removed in onDestroy.
     */
    private val loginReceiver3: BroadcastReceiver = object : BroadcastReceiver() {
        /**
         * 接收广播信息的处理
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing wx_login_event parcel is ignored without feedback.
            intent ?: return
            if (intent.action == AppBaseConstant.wxLoginAction) {
                val loginEvent = intent.getParcelableExtra<AccountWeiXinLoginEvent>("wx_login_event")
                    ?: return

                // The event's openId becomes thirdPartId and its access_token the token for
                // loginWithWechat. That call exchanges them and then binds with type 2.
                loginWithWechat(
                    thirdPartId = loginEvent.openId,
                    accessToken = loginEvent.access_token
                )
            }
        }
    }

    // 触发第三方登录流程
    private fun startThirdPartyLogin(platform: String) {
        // Stored before the callback is installed, because the callback reads this field to decide
        // which bind type to send.
        thirdPartyPlatform = platform
        // Bind types sent from here are qq 0, weibo 1 and huawei 3, matching the codes used by
        // showBindConflictDialog. WeChat does nothing in this callback; loginReceiver3 handles it
        // instead.
        WelderexSignInHelper.setLoginCallback { thirdPartId, accessToken, iconUrl, nickname ->
            when (thirdPartyPlatform) {
                "wechat" -> {}
                "qq" -> bindThirdPartyAccount(0, thirdPartId, nickname, iconUrl, false)
                "weibo" -> bindThirdPartyAccount(1, thirdPartId, nickname, iconUrl, false)
                "huawei" -> bindThirdPartyAccount(3, thirdPartId, nickname, iconUrl, false)
            }
        }

        // An unrecognized platform string starts no sign-in, although the callback has already
        // been installed.
        when (platform) {
            "qq" -> WelderexSignInHelper.signInWithQq(activity = this)
            "wechat" -> WelderexSignInHelper.signInWithWeixin(activity = this)
            "weibo" -> WelderexSignInHelper.signInWithSinaWeibo(activity = this)
            "huawei" -> WelderexSignInHelper.signInWithHuawei(activity = this)
        }
    }

    /**
     * 注册广播接收者，用于接收微信授权回调的广播并处理登录/绑定逻辑。
     */
    private fun registerLoginReceiver() {
        val filter = IntentFilter()
        filter.addAction(AppBaseConstant.wxLoginAction)
        // Registration is through LocalBroadcastManager, so only in-process broadcasts of
        // wxLoginAction reach loginReceiver3.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver3, filter)
    }

    // 显示绑定冲突确认对话框
    private fun showBindConflictDialog(bindOpenId: Int, orgAcc: String, thirdPartId: String?, thirdPartyName: String?, thirdPartyIcon: String?) {
        // First of two confirmations shown when the server reports that the third-party id is held
        // by another account, named by orgAcc. Codes 0 to 3 map to QQ, Weibo, WeChat and Huawei;
        // any other code yields an empty message, but the dialog still shows.
        val bindTips = when (bindOpenId) {
            0 -> R.string.has_bind_qq_account
            1 -> R.string.has_bind_weibo_account
            2 -> R.string.has_bind_weixin_account
            3 -> R.string.has_bind_huawei_account
            else -> 0
        }
        val dialogMsg = if (bindTips != 0) getString(bindTips, orgAcc) else ""
        AlertDialog.Builder(this)
            .setMessage(WelderexAppStringApi.text2Html(dialogMsg))
            .setPositiveButton(R.string.account_dialog_continue_bind) { dialog, _ ->
                dialog?.dismiss()
                // Continue opens the second dialog rather than binding directly, so a forced bind
                // needs two confirmations.
                showBoundAccountDialog(bindOpenId, orgAcc, thirdPartId, thirdPartyName, thirdPartyIcon)
            }
            .setNegativeButton(R.string.account_dialog_split_account_cancel) { dialog, which ->
                dialog?.dismiss()
            }
            .show()
    }

    // 显示已被绑定的账号信息
    private fun showBoundAccountDialog(bindOpenId: Int, orgAcc: String?, thirdPartId: String?, thirdPartyName: String?, thirdPartyIcon: String?) {
        // Uses the same code mapping as showBindConflictDialog, but with the commit-stage strings.
        val bindTips = when (bindOpenId) {
            0 -> R.string.has_bind_qq_account_commit
            1 -> R.string.has_bind_weibo_account_commit
            2 -> R.string.has_bind_weixin_account_commit
            3 -> R.string.has_bind_huawei_account_commit
            else -> 0
        }
        val dialogMsg = if (bindTips != 0) getString(bindTips, orgAcc) else ""
        AlertDialog.Builder(this)
            .setMessage(WelderexAppStringApi.text2Html(dialogMsg))
            .setPositiveButton(R.string.account_dialog_split_account_confirm) { dialog, _ ->
                dialog?.dismiss()
                // This is the only call that passes isCancelOtherBind as true to the bind request.
                bindThirdPartyAccount(bindOpenId, thirdPartId, thirdPartyName, thirdPartyIcon, true)
            }
            .setNegativeButton(R.string.account_dialog_split_account_cancel) { dialog, which ->
                dialog?.dismiss()
            }
            .show()
    }

    // 检查第三方平台绑定状态（已绑定则显示解绑选项）
    private fun checkThirdPartyBinding(platform: String) {
        // Returns before any dialog or SDK call when offline, showing a network error snackbar
        // instead.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            WelderexAppUiApi.showSnackbar(window, getString(R.string.data_request_network_error))
            return
        }

        if (null == accountInfo) {
            accountInfo = WelderexAppAccountApi.getLoginUserInfo()
        }

        try {
            // thirdpart is a JSON object string keyed by platform, where 1 means bound. Example:
            // with "{\"qq\":1}", tapping QQ opens the unbind dialog, while Weibo's missing key
            // defaults to 0 and starts a Weibo sign-in. A null or empty thirdpart treats every
            // platform as unbound.
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo?.thirdpart)) {
                if (JSONObject(accountInfo?.thirdpart).optInt(platform, 0) == 1) {
                    showUnbindDialog(platform)
                } else {
                    startThirdPartyLogin(platform)
                }
            } else {
                startThirdPartyLogin(platform)
            }
        } catch (e: Exception) {
            // Malformed thirdpart JSON throws in the JSONObject constructor. The exception is only
            // logged, so the tap has no visible effect.
            WelderexLogApi.exception(getTag(), e)
        }
    }

    // 显示解绑确认对话框
    private fun showUnbindDialog(platform: String) {
        // Maps the platform key to its unbind warning; an unknown key gives an empty message.
        val platformDesc = when (platform) {
            "weibo" -> R.string.unbind_weibo_account
            "qq" -> R.string.unbind_qq_account
            "wechat" -> R.string.unbind_weixin_account
            "huawei" -> R.string.unbind_huawei_account
            else -> 0
        }
        val dialogMsg = if (platformDesc != 0) getString(platformDesc) else ""
        val dialogTitle = R.string.common_warn

        AlertDialog.Builder(this)
            .setTitle(dialogTitle)
            .setMessage(WelderexAppStringApi.text2Html(dialogMsg))
            .setPositiveButton(dialogTitle) { _, _ ->
                launch(Dispatchers.Main) {
                    showLoadingDialog(R.string.common_handling, true)
                    val unbindResponse =  async(Dispatchers.IO) {
                        AccountApi.requests.unbindThirdParty(platform)
                    }.await()

                    // User info is fetched and awaited before refreshThirdPartyBindings, which
                    // reads the account from WelderexAppAccountApi.
                    if (unbindResponse.state == 1) {
                        async(Dispatchers.IO){
                            AccountApi.fetchUserInfo()
                        }.await()
                        dismissLoadingDialog()
                        WelderexAppUiApi.showSnackbar(window, R.string.account_unbind_success)
                        refreshThirdPartyBindings()
                    } else {
                        dismissLoadingDialog()
                        // On failure the server's msg is shown and bindings are not refreshed, so
                        // the labels keep their previous state.
                        WelderexAppUiApi.showSnackbar(window, unbindResponse.msg)
                    }
                }
            }
            .setNegativeButton(R.string.account_dialog_split_account_cancel) { dialog, _ -> dialog?.dismiss() }
            .show()
            .apply { getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(WelderexAppUiApi.getCompatColor(ColorRes2.dialog_negative_text)) }
    }

    // 刷新第三方绑定状态文案
    private fun refreshThirdPartyBindings() {
        // When this cached flag is off, the whole third-party section is hidden and thirdpart is
        // not parsed.
        val isSupportOtherLogin by CacheKey("0023", false)
        if (!isSupportOtherLogin) {
            binding.thirdPartyLay.visibility = View.GONE
            return
        }
        try {
            accountInfo = WelderexAppAccountApi.getLoginUserInfo()
            accountInfo?.let {
                // All four labels are reset to unbound before parsing. A platform missing from
                // thirdpart, or a parse error, therefore leaves it showing unbound. Example:
                // "{\"wechat\":1,\"qq\":0}" ends with only WeChat labeled bound.
                binding.tvHuaweiBind.text = getString(R.string.account_user_info_no_bind)
                binding.tvQqBind.text = getString(R.string.account_user_info_no_bind)
                binding.tvWeiboBind.text = getString(R.string.account_user_info_no_bind)
                binding.tvWechatBind.text = getString(R.string.account_user_info_no_bind)

                if (!TextUtils.isEmpty(it.thirdpart)) {
                    val thirdPartJson = JSONObject(it.thirdpart)
                    val isHuaweiBound = (thirdPartJson.optInt("huawei", 0) == 1)
                    val isWechatBound = (thirdPartJson.optInt("wechat", 0) == 1)
                    val isWeiboBound = (thirdPartJson.optInt("weibo", 0) == 1)
                    val isQqBound = (thirdPartJson.optInt("qq", 0) == 1)

                    if (isHuaweiBound) binding.tvHuaweiBind.text = getString(R.string.account_user_info_bind)
                    if (isWechatBound) binding.tvWechatBind.text = getString(R.string.account_user_info_bind)
                    if (isWeiboBound) binding.tvWeiboBind.text = getString(R.string.account_user_info_bind)
                    if (isQqBound) binding.tvQqBind.text = getString(R.string.account_user_info_bind)
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTag(), e)
        }
    }

    // 拉取并更新用户信息显示
    private fun refreshUserInfo() {
        // Returns silently when offline: no snackbar is shown and the locally painted values stay.
        if (!WelderexAppRequestApi.isNetworkAvailable(this)) {
            return
        }
        launch {
            showLoadingDialog(R.string.common_loading, true)

            val userInfoResponse = async (Dispatchers.IO){
                AccountApi.fetchUserInfo()
            }.await()

            // Fields are repainted only on state 1. refreshAccountFields reads
            // WelderexAppAccountApi, not this response object.
            if (userInfoResponse.state == 1) {
                dismissLoadingDialog()
                refreshAccountFields()
            } else {
                dismissLoadingDialog()
            }
        }
    }

    // 使用第三方信息更新用户资料（昵称/头像）
    private fun updateUserInfo(nickName: String?, iconUrl: String?) {
        // Reached after a successful bind. The third-party nickname and icon fill only empty local
        // fields; existing values are never overwritten.
        val localUser = WelderexAppAccountApi.getLoginUserInfo()

        if (!nickName.isNullOrEmpty()) {
            if (localUser?.nickname.isNullOrEmpty() && localUser != null) {
                localUser.nickname = nickName
            }
        }

        if (!iconUrl.isNullOrEmpty()) {
            if (localUser?.iconUrl.isNullOrEmpty() && localUser != null) {
                localUser.iconUrl = iconUrl
            }
        }

        // The merged account is saved before the remote fetch starts.
        WelderexAppAccountApi.saveUserInfo(localUser)
        // A successful fetch is reported with the bind-success snackbar, and bindings are then
        // repainted from the account store.
        launch(Dispatchers.Main) {
            val remoteUser = async(Dispatchers.IO){
                AccountApi.fetchUserInfo()
            }.await()
            if (remoteUser.state == 1) {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, getString(R.string.common_bind_sucess))
                refreshThirdPartyBindings()
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, remoteUser.msg)
            }
        }
    }

    // 刷新邮箱/手机号等展示字段
    private fun refreshAccountFields() {
        // Re-reads the stored account on each call, so it shows whatever was saved last. A null
        // account leaves every field untouched.
        accountInfo = WelderexAppAccountApi.getLoginUserInfo()
        accountInfo?.let {
            val isSupportEmailAccount by CacheKey("0016", false)
            binding.linEmail.visibility =
                if (isSupportEmailAccount) View.VISIBLE else View.GONE
            if (!TextUtils.isEmpty(it.email)) {
                binding.tvEmail.text = it.email
            } else {
                binding.tvEmail.text = getString(R.string.account_user_info_no_bind)
            }

            if (!TextUtils.isEmpty(it.mobile)) {
                binding.tvMobile.text = it.mobile
            } else {
                binding.tvMobile.text = getString(R.string.account_user_info_no_mobile)
            }

            binding.tvPassword.text = getString(R.string.account_user_update_password)

            // When haspwd is "0" the password label is blank. The password row then opens
            // WelderexForgetPasswordActivity with extra_force_setting.
            if(it.haspwd != null && "0" == it.haspwd){
                binding.tvPassword.text = null
            }
        }
    }

    // 使用微信授权信息登录，并以第三方方式绑定账号
    private fun loginWithWechat(thirdPartId: String?, accessToken: String?) {
        // Exchanges the WeChat openId and access token through wxLogin. Only on state 1 does it
        // bind, using the nickname and headimgurl from this response rather than from the
        // broadcast.
        launch(Dispatchers.Main) {
            showLoadingDialog(R.string.common_binding, true)
            val weChatResponse = async(Dispatchers.IO) {
                AccountApi.wxLogin(thirdPartId, accessToken)
            }.await()

            if (weChatResponse.state == 1) {
                dismissLoadingDialog()
                bindThirdPartyAccount(2, thirdPartId, weChatResponse.nickname, weChatResponse.headimgurl, false)
                WelderexLogApi.uLog("user info wx logining success.")
            } else {
                dismissLoadingDialog()
                WelderexAppUiApi.showSnackbar(window, weChatResponse.msg)
            }
        }
    }

    // 绑定第三方账号
    private fun bindThirdPartyAccount(bindType: Int, thirdPartId: String?, nickName: String?, iconUrl: String?, isCancelOtherBind: Boolean) {
        // Shared end point of every sign-in path. isCancelOtherBind is false on first attempts and
        // true only after the user confirms both conflict dialogs.
        launch(Dispatchers.Main) {
            showLoadingDialog(R.string.common_binding, true)
            val bindResponse = async(Dispatchers.IO) {
                AccountApi.requests.bindThirdParty(bindType, thirdPartId, isCancelOtherBind)
            }.await()

            when (bindResponse.state) {
                -9999 -> {
                    dismissLoadingDialog()
                    bindResponse.org_acc?.let { originalAccount ->
                        if (originalAccount.isNotEmpty()) {
                            showBindConflictDialog(bindType, originalAccount, thirdPartId, nickName, iconUrl)
                        }
                    }
                }
                // On success, updateUserInfo merges the profile, refetches it and shows the
                // success snackbar.
                1 -> {
                    dismissLoadingDialog()
                    updateUserInfo(nickName, iconUrl)
                }
                else -> {
                    dismissLoadingDialog()
                    WelderexAppUiApi.showSnackbar(window, bindResponse.msg)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first and for every result code, so the sign-in SDKs receive their activity
        // results even when this screen ignores the result.
        WelderexSignInHelper.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK triggers a repaint; cancelled child screens leave the labels as they
        // were.
        if (resultCode == RESULT_OK) {
            accountInfo = WelderexAppAccountApi.getLoginUserInfo()

            when (requestCode) {
                10001 -> {
                    accountInfo?.let {
                        // The email row is made visible here regardless of the cached email flag
                        // read in initViews.
                        binding.linEmail.visibility = View.VISIBLE

                        if (!TextUtils.isEmpty(it.email)) {
                            binding.tvEmail.text = it.email
                        } else {
                            binding.tvEmail.text = getString(R.string.account_user_info_no_bind)
                        }
                    }
                }

                10002 -> {
                    accountInfo?.let {
                        if (!TextUtils.isEmpty(it.mobile)) {
                            binding.tvMobile.text = it.mobile
                            // Success is passed on to this screen's caller only when a mobile
                            // number is now present.
                            setResult(RESULT_OK)
                        } else {
                            binding.tvMobile.text = getString(R.string.account_user_info_no_mobile)
                        }
                    }
                }

                // Only the forced password-setting flow is started with this code. A plain
                // password change is launched with startActivity and never returns here.
                10004 -> {
                    accountInfo?.let {
                        binding.tvPassword.text = getString(R.string.account_user_update_password)
                        if(it.haspwd != null && "0" == it.haspwd){
                            binding.tvPassword.text = null
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Results from these child screens come back in onActivityResult under the matching
            // request code.
            IdRes.lin_email_item -> startActivityForResult(
                Intent(this, WelderexBindEmailActivity::class.java),
                10001
            )

            IdRes.lin_mobile -> {
                if (null == accountInfo) {
                    accountInfo = WelderexAppAccountApi.getLoginUserInfo()
                }

                // The existing mobile is passed as extra_old_mobile only when one is stored.
                val intent = if (accountInfo?.mobile.isNullOrEmpty()) {
                    Intent(this, WelderexBindMobileActivity::class.java)
                } else {
                    Intent(this, WelderexBindMobileActivity::class.java).apply {
                        putExtra("extra_old_mobile", accountInfo?.mobile)
                    }
                }
                startActivityForResult(intent, 10002)
            }

            IdRes.lin_password -> {

                if (null == accountInfo) {
                    accountInfo = WelderexAppAccountApi.getLoginUserInfo()
                }

                // With no stored account, the tap does nothing.
                accountInfo?.let {
                    if(it.haspwd != null && "0" == it.haspwd){
                        val intent = Intent(this, WelderexForgetPasswordActivity::class.java)
                        intent.putExtra("extra_force_setting", true)
                        startActivityForResult(intent, 10004)
                    }else {
                        startActivity(Intent(this, WelderexForgetPasswordActivity::class.java))
                    }
                }
            }

            // Each social row goes through checkThirdPartyBinding, which either offers unbinding
            // or starts a sign-in.
            IdRes.lin_wechat -> checkThirdPartyBinding("wechat")
            IdRes.lin_qq -> checkThirdPartyBinding("qq")
            IdRes.lin_weibo -> checkThirdPartyBinding("weibo")
            IdRes.btn_huawei -> checkThirdPartyBinding("huawei")
            IdRes.tv_account_cancel -> {
                // In the callback given to the cancellation page, order info is deleted and the
                // current account quit on IO. RESULT_OK is set and the screen finished only after
                // both finish.
                WelderexUserPolicyApi.showAppAccountCancellationPage(this) {
                    // 异步登出账号
                    launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            WelderexAppAuthApi.deleteOrderInfo()
                            WelderexAppAccountApi.quitCurrentAccount()
                        }
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On pad-capable builds the screen orientation follows the device sensor.
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun onDestroy() {
        // 取消广播接收者的注册
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver3)

        super.onDestroy()
    }

    override fun initData() {
        registerLoginReceiver()
    }
}
