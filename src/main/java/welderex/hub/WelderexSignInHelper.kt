/*
 * Coordinates every sign-in path of the app: one-key phone login through the PhoneNumberAuthHelper
 * SDK, the app's own sign-on and bind-mobile screens, and QQ, WeChat, Huawei and SinaWeiboActivity
 * logins. init() pre-checks and pre-fetches the one-key page and records the outcome under key
 * 0018, which canOpenWelderexAccount and bindMobileAfterOtherAuth later read. signInWithShanYan or
 * bindMobileAfterOtherAuth builds and shows the auth page, and a token from it is exchanged with
 * the server in handleShanYanToken. The third-party identity fields (openId, accountType,
 * displayName, photoUrl) switch many branches from plain login to binding a mobile number.
 * resetLoginState tears down the auth page and its view references.
 */
package welderex.hub

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.account.ui.WelderexBindMobileActivity
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.account.ui.WelderexSignOnActivity
import com.welderex.account.ui.WelderexUserInfoActivity
import com.welderex.account.ui.OtherLoginView
import com.welderex.account.ui.SinaWeiboActivity
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.log.api.WelderexLogApi
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.connect.UserInfo as QqUserInfoRequest
import com.tencent.tauth.IUiListener as QqUiListener
import com.tencent.tauth.Tencent as TencentApi
import com.tencent.tauth.UiError
import java.lang.ref.SoftReference
import org.json.JSONException
import org.json.JSONObject

/**
 * 一键注册，行云&微信sdk管理类
 */
object WelderexSignInHelper {


    /**
     * Delegated flag under key 0050 (default false); it is passed to the SDK reporter's
     * setLoggerEnable each time a PropertyDelegate helper is created.
     */
    private val isDebug: Boolean by PropertyDelegate("0050", false)
    private val tagName by lazy { WelderexSignInHelper::class.java.simpleName }

    /**
     * Resolved from WelderexAppEnvApi on first access only; later reads return the cached value.
     */
    val wxAppId: String by lazy { WelderexAppEnvApi.wxAppId }
    val wxAppSecret: String by lazy { WelderexAppEnvApi.wxAppSecret }

    /**
     * Private and never reassigned in this object, so the otherLoginEnable term in
     * canOpenWelderexAccount is always true.
     */
    private var otherLoginEnable = true

    /**
     * These four fields hold the identity from a third-party login that still needs a mobile
     * number. A non-empty openId turns the one-key flow into binding: the button text, the success
     * toast, the recorded login type and the back-button behaviour all branch on it. They are
     * cleared after a successful bind and on the auth page's back button; resetLoginState does not
     * touch them.
     */
    private var accountType: Int? = null
    private var openId: String? = null
    private var displayName: String? = null
    private var photoUrl: String? = null
    /**
     * Arguments are, in the order the Huawei handler passes them, open id, uid, avatar/icon URL
     * and display name; the QQ path passes null for the uid. Failure paths call it with four
     * nulls.
     */
    private var loginCallback: ((String?, String?, String?, String?) -> Unit)? = null

    //行云配置和调度，功能使用
    private var phoneAuthHelper: PhoneNumberAuthHelper? = null
    /**
     * Listener for the interactive auth page; it is replaced on each signInWithAliyun call and
     * detached from the helper once a result is handled.
     */
    private var tokenResultListener: TokenResultListener? = null
    /**
     * Kept in a field because onActivityResult hands it to the Tencent SDK when the QQ login
     * activity returns; it is null until signInWithQq has run once.
     */
    private var qqApiListener: QqUiListener? = null
    /**
     * Set by signInWithShanYan and bindMobileAfterOtherAuth, cleared by signInWithWelderex and
     * resetLoginState. bindMobileWithWelderex reads it.
     */
    private var shanYanFlowActive: Boolean = false

    /**
     * Read only by the auth page's back-button handler, which starts nextActionIntent before
     * resetting when this is true.
     */
    private var oneKeyLoginPage: Boolean = false
    /**
     * Root view of the custom auth-page layout, set in onViewCreated. A SoftReference, so
     * updateOtherLoginPages silently does nothing once the view has been reclaimed or reset.
     */
    private var shanYanPageRef: SoftReference<ViewGroup>? = null
    private var otherLoginPageRef: SoftReference<ViewGroup>? = null

    private fun getLogTag(): String = tagName
    fun getLoginCallback(): ((String?, String?, String?, String?) -> Unit)? = loginCallback
    fun getAccountType(): Int? = accountType
    fun getDisplayName(): String? = displayName
    fun getOpenId(): String? {
        return openId
    }

    fun getPhotoUrl(): String? = photoUrl
    fun isOneKeyLoginPage() = oneKeyLoginPage

    fun setAccountType(v: Int?) {
        accountType = v
    }

    fun setDisplayName(v: String?) {
        displayName = v
    }

    fun setOpenId(v: String?) {
        openId = v
    }

    fun setPhotoUrl(v: String?) {
        photoUrl = v
    }

    fun setLoginCallback(v: ((String?, String?, String?, String?) -> Unit)?) {
        loginCallback = v
    }

    fun setOneKeyLoginPage(v: Boolean) {
        this.oneKeyLoginPage = v
    }

    /**
     * Does nothing until signInWithAliyun has stored a helper in phoneAuthHelper.
     */
    fun setProtocolChecked(v: Boolean) {
        phoneAuthHelper?.setProtocolChecked(v)
    }


    //***********************************************
    //*************** 一键注册 行云SDK初始化 *********

    fun init() {
        // Only starts the one-key pre-check; the interactive page is configured later per call.
        initOneKeyLogin()
    }

    /**
     * 行云一键登录预取号
     */
    private fun initOneKeyLogin() {
        // Runs only while the 0018 flag is false, so once a pre-fetch has succeeded later init()
        // calls skip SDK setup. Two independent callbacks write that flag: the TokenResultListener
        // (true only for code 600024) and the accelerateLoginPage listener (true on success), and
        // either failure resets it to false.
        WelderexLogApi.nLog("initAliyunOneKeyLogin()")
        //行云预检结果
        var shanYanPreIntStatus: Boolean by PropertyDelegate("0018", false)
        // The if has no braces, so the whole try block is its body.
        if (!shanYanPreIntStatus)
            try {

                // Declared before the listener object so its callbacks can detach the listener
                // from this same helper instance once it has been assigned below.
                var rPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

                //预消息检测
                val tokenListener = object : TokenResultListener {
                    override fun onTokenFailed(data: String?) {
                        WelderexLogApi.eLog("${getLogTag()}->onTokenFailed() data=$data")
                        shanYanPreIntStatus = false
                        // Detaching after the first result keeps this pre-check listener from
                        // receiving results meant for the interactive login started later.
                        rPhoneNumberAuthHelper?.setAuthListener(null)
                    }

                    override fun onTokenSuccess(data: String?) {
                        try {
                            val tokenRet: TokenRet = TokenRet.fromJson(data)
                            WelderexLogApi.nLog("${getLogTag()}->onTokenSuccess() code=${tokenRet.code} msg=${tokenRet.msg}")
                            // Any other success code leaves the flag unchanged.
                            if ("600024" == tokenRet.code) {
                                shanYanPreIntStatus = true
                            }
                        } catch (ex: Exception) {
                            WelderexLogApi.exception(getLogTag(), ex)
                        } finally {
                            // Runs on both the matched and unmatched codes and after a parse
                            // failure, so the listener is detached after any success callback.
                            rPhoneNumberAuthHelper?.setAuthListener(null)
                        }
                    }
                }
                // Created with the application context rather than an activity because no screen
                // is involved in the pre-check.
                rPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(AppBaseApplication.application, tokenListener)
                // This local shadows the object field of the same name; the field stays unset here
                // and is first assigned in signInWithAliyun. Setup order below is environment
                // check, logger, SDK info, then pre-fetch with a 5000 ms timeout.
                val phoneAuthHelper = rPhoneNumberAuthHelper

                //预检查是否可用
                phoneAuthHelper?.checkEnvAvailable(1)

                //日志设置
                phoneAuthHelper?.reporter?.setLoggerEnable(isDebug)
                //厂商秘钥
                phoneAuthHelper?.setAuthSDKInfo(AppNativeApi.a(WelderexAppEnvApi.atypeId))
                //预取号，超时时间（单位：毫秒）
                phoneAuthHelper?.accelerateLoginPage(5 * 1000, object : PreLoginResultListener {
                    // Failure of the pre-fetch clears the flag even if the token listener set it
                    // earlier.
                    override fun onTokenFailed(data0: String?, data1: String?) {
                        WelderexLogApi.eLog("${getLogTag()}->accelerateLoginPage->onTokenFailed() data0=$data0 data1=$data1")
                        shanYanPreIntStatus = false
                    }

                    override fun onTokenSuccess(data: String?) {
                        try {
                            WelderexLogApi.nLog("${getLogTag()}->accelerateLoginPage->onTokenSuccess()")
                            shanYanPreIntStatus = true
                        } catch (ex: Exception) {
                            WelderexLogApi.exception(getLogTag(), ex)
                        }

                    }
                })

            } catch (e: Throwable) {
                // Any throwable from SDK setup is logged and swallowed, leaving the flag as it
                // was.
                WelderexLogApi.exception(tagName, e)
            }
    }

    /**
     * Three outcomes: an already signed-in user goes straight to WelderexUserInfoActivity; a null
     * context stops with a log; otherwise a fresh helper and listener are installed, the custom
     * page is configured, and getLoginToken opens the auth page with a 5000 ms timeout.
     * fromBindAction is passed through to the page setup, where it decides whether the other-login
     * panel is shown.
     */
    private fun signInWithAliyun(context: Activity?, pageTitle: String?, defaultUserId: String?, nextActionIntent: Intent?, fromBindAction: Boolean) {
        //登录过直接进入个人中心
        WelderexLogApi.uLog("signInWithAliyun context=$context pageTitle=$pageTitle defaultUserId=$defaultUserId isMobileBinding=$fromBindAction")

        // The null-context case is handled here by falling back to the application context.
        if (WelderexAppAccountApi.isLogin()) {
            val targetContext = context ?: AppBaseApplication.application.applicationContext
            val intent = Intent(targetContext, WelderexUserInfoActivity::class.java)
            if (context == null) {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // hence the flag only when context is null.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            targetContext.startActivity(intent)
        } else if (null == context) {
            // Not logged in and no activity to host the auth page, so nothing is shown.
            WelderexLogApi.eLog("signInWithShanYan failed: context is null.")
        } else {
            // Detaches the previous listener from the old helper before a new one replaces it, so
            // stale callbacks do not reach the new flow.
            phoneAuthHelper?.setAuthListener(null)
            tokenResultListener = object : TokenResultListener {
                override fun onTokenFailed(data: String?) {
                    // Clears the SDK loading state before deciding how to close the page.
                    phoneAuthHelper?.hideLoginLoading()
                    try {
                        val tokenRet: TokenRet = TokenRet.fromJson(data)
                        WelderexLogApi.eLog("${getLogTag()}->onTokenFailed() code=${tokenRet.code} msg=${tokenRet.msg}")
                        // All three branches quit the auth page; only codes other than 700000 and
                        // 700001 also show the network-error toast.
                        if ("700000" == tokenRet.code) {
                            phoneAuthHelper?.quitLoginPage()

                        } else if ("700001" == tokenRet.code) {
                            phoneAuthHelper?.quitLoginPage()

                        } else {
                            //唤起授权页失败
                            phoneAuthHelper?.quitLoginPage()
                            WelderexAppUiApi.showToast(R.string.account_network_error)
                        }
                        // Every failure, whatever its code, falls back to the app's own sign-on
                        // screen with the same title, user id and next intent.
                        signInWithWelderex(context, pageTitle, defaultUserId, nextActionIntent)
                    } catch (ex: Exception) {
                        WelderexLogApi.exception(getLogTag(), ex)
                    } finally {
                        // Always detached after a failure so a second failure callback cannot open
                        // the sign-on screen twice.
                        phoneAuthHelper?.setAuthListener(null)
                    }
                }

                override fun onTokenSuccess(data: String?) {
                    try {
                        val tokenRet: TokenRet = TokenRet.fromJson(data)
                        WelderexLogApi.nLog("${getLogTag()}->onTokenSuccess() code=${tokenRet.code} msg=${tokenRet.msg}")
                        // Only code 600000 is acted on; other success codes are logged and the
                        // listener stays attached for later callbacks.
                        if ("600000" == tokenRet.code) {
                            if (!tokenRet.token.isNullOrEmpty()) {
                                handleShanYanToken(context, pageTitle, defaultUserId, nextActionIntent, tokenRet.token)
                            }
                            // Detached even when the token was empty, in which case nothing else
                            // happens.
                            phoneAuthHelper?.setAuthListener(null)
                        }
                    } catch (ex: Exception) {
                        WelderexLogApi.exception(getLogTag(), ex)
                    }
                }
            }
            try {
                // Uses the activity so the SDK can show its page from it; this overwrites the
                // field that resetLoginState and setProtocolChecked act on.
                phoneAuthHelper = PhoneNumberAuthHelper.getInstance(context, tokenResultListener)
                phoneAuthHelper?.reporter?.setLoggerEnable(isDebug)
                //厂商秘钥
                phoneAuthHelper?.setAuthSDKInfo(AppNativeApi.a(WelderexAppEnvApi.atypeId))
                // The custom layout and UI config must be installed before getLoginToken, which is
                // what displays the page.
                configureAliyunAuthPage(context, pageTitle, defaultUserId, nextActionIntent, fromBindAction)
                //拉取授权页
                phoneAuthHelper?.getLoginToken(context, 5000)
            } catch (e: Throwable) {
                WelderexLogApi.exception(getLogTag(), e)
            }
        }
    }


    /**
     * 检查checkbox控件的选择状态
     */
    private fun readProtocolCheckbox(activity: LoginAuthActivity): Boolean? {
        // Reads the SDK activity's private checkbox field mProtocolSelectCB by reflection. Returns
        // the checked state, or null when the field is missing, inaccessible, or not a CheckBox;
        // callers treat null as passing.
        return try {
            val field = LoginAuthActivity::class.java.getDeclaredField("mProtocolSelectCB")
            field.isAccessible = true
            val checkbox = field.get(activity) as? CheckBox
            checkbox?.isChecked
        } catch (e: Exception) {
            WelderexLogApi.exception(getLogTag(), e)
            null
        }
    }

    /**
     * 处理行云一键登录的token（或flashmob/flashticket）
     */
    private fun handleShanYanToken(context: Activity, pageTitle: String?, defaultUserId: String?, nextActionIntent: Intent?, token: String?, flashmob: String? = null, flashticket: String? = null) {
        // Proceeds only with a token, or with both flashmob and flashticket. Example: token null,
        // flashmob set, flashticket empty is rejected, and the user is sent to the sign-on screen,
        // or to the bind screen when an openId is pending.
        if (token.isNullOrEmpty() && (flashmob.isNullOrEmpty() || flashticket.isNullOrEmpty())) {
            WelderexLogApi.eLog("shanyan login failed. token is null!")
            WelderexAppUiApi.showToast(R.string.account_err_login_try)
            when {
                getOpenId().isNullOrEmpty() -> signInWithWelderex(context, pageTitle, defaultUserId, nextActionIntent)
                else -> bindMobileWithWelderex(context, pageTitle, nextActionIntent)
            }
        } else {
            // The server exchange runs inside executeTask; the state-6 dialog and the error toast
            // are pushed back with runOnUiThread.
            WelderexAppThreadApi.executeTask {
                // The same call serves plain login (openId null) and binding a third-party account
                // to the phone, and also the retry with flashmob/flashticket instead of a token.
                val loginResult = AccountApi.loginWithFlashToken(getOpenId(), getAccountType(), token, flashmob, flashticket)
                when (loginResult.state) {
                    // State 1 is success. Key 0019 records 2 for a plain phone login and 3 for a
                    // bind; canOpenWelderexAccount reads it with default 2.
                    1 -> {
                        //登录成功:
                        if (getOpenId().isNullOrEmpty()) {
                            //一般登录，记录最近登录方式
                            PropertyDelegate.put("0019", 2)
                            AccountApi.fetchUserInfo()
                        } else {
                            //绑定手机登录，记录最近登录方式
                            PropertyDelegate.put("0019", 3)

                            //保存本地
                            val loginInfo = WelderexAppAccountApi.getLoginUserInfo()
                            // Fills the stored profile's nickname and icon only where they are
                            // empty, so existing values are kept; the server update below sends
                            // the third-party values regardless.
                            if (!getDisplayName().isNullOrEmpty() && loginInfo?.nickname.isNullOrEmpty()) {
                                loginInfo?.nickname = getDisplayName()
                            }
                            if (!getPhotoUrl().isNullOrEmpty() && loginInfo?.iconUrl.isNullOrEmpty()) {
                                loginInfo?.iconUrl = getPhotoUrl()
                            }
                            WelderexAppAccountApi.saveUserInfo(loginInfo)

                            //同步到服务端
                            AccountApi.updateNickName(
                                getDisplayName(),
                                null,
                                getPhotoUrl(), null, null, null, null, null, null, null
                            )
                            AccountApi.fetchUserInfo()
                        }

                        // The toast is chosen before the identity fields are cleared; reversing
                        // these steps would make a bind show the plain login message.
                        WelderexAppUiApi.showToast(if (getOpenId().isNullOrEmpty()) R.string.left_mobile_yonghu_login_success else R.string.account_bind_mobile_success)
                        //清除第三方登录的临时数据
                        if (!getOpenId().isNullOrEmpty()) {
                            // Cleared only after a bind, since a plain login has nothing to clear.
                            setAccountType(null)
                            setOpenId(null)
                            setDisplayName(null)
                            setPhotoUrl(null)
                        }
                        nextActionIntent?.let {
                            context.startActivity(it)
                        }

                        // Closes the auth page and drops its view references after navigation has
                        // been started.
                        WelderexSignInHelper.resetLoginState()
                    }

                    // State 6 needs both flashmob and flashticket from the server to continue;
                    // without them the flow falls back exactly like an empty token.
                    6 -> {
                        if (!loginResult.flashmob.isNullOrEmpty() && !loginResult.flashticket.isNullOrEmpty()) {
                            // With a foreground activity the user is asked which number to use;
                            // without one the server is retried straight away with
                            // flashmob/flashticket.
                            if (null != AppBaseApplication.application.currentActivity) {
                                val lastLoginUserInfo = WelderexAppAccountApi.getLastLoginUserInfo()
                                // Uses mobile when present and mobile_binding otherwise; both may
                                // be null, and the value is only shown in the dialog text.
                                val loginedPhone = lastLoginUserInfo?.mobile ?: kotlin.run {
                                    lastLoginUserInfo?.mobile_binding
                                }
                                context.runOnUiThread {
                                    showConfirmBindDialog(context, loginResult, loginedPhone, pageTitle, defaultUserId, nextActionIntent)
                                }
                            } else {
                                // This recursion passes the precondition because both values were
                                // checked non-empty above, then runs a second server exchange.
                                handleShanYanToken(context, pageTitle, defaultUserId, nextActionIntent, null, flashmob = loginResult.flashmob, flashticket = loginResult.flashticket)
                            }
                        } else {
                            // Both log placeholders are labelled flashmob; the second prints
                            // flashticket.
                            WelderexLogApi.eLog("shanyan login failed. auth success, welderex login state=6, flashmob=${loginResult.flashmob}, flashmob=${loginResult.flashticket}, bindMobileOpenId=${getOpenId()} and delete user login history!")
                            WelderexAppUiApi.showToast(R.string.account_err_login_try)
                            when {
                                getOpenId().isNullOrEmpty() -> signInWithWelderex(context, pageTitle, defaultUserId, nextActionIntent)
                                else -> bindMobileWithWelderex(context, pageTitle, nextActionIntent)
                            }
                        }
                    }

                    else -> {
                        // Any other state shows the server's message and leaves the auth page
                        // open.
                        context.runOnUiThread {
                            WelderexAppUiApi.showToast(loginResult.msg)//提示错误信息
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the user to choose between the number returned by the server (flashmob) and the last
     * signed-in number. The first button retries the exchange with flashmob/flashticket; the
     * second opens the sign-on screen carrying those values as extras. setCancelable(false) forces
     * one of the two choices.
     */
    private fun showConfirmBindDialog(context: Activity, loginResult: AccountLoginBean, loginedPhone: String?, pageTitle: String?, defaultUserId: String?, nextActionIntent: Intent?) {
        WelderexAppUiApi.showWelderexCommonDialog(
            AppBaseApplication.application.currentActivity,
            context.getString(R.string.welderex_tip),
            context.getString(R.string.account_bind_confirm_1, loginResult.flashmob, loginedPhone),
            context.getString(R.string.account_bind_use_present),
            {
                // Passes a null token, so handleShanYanToken relies on flashmob and flashticket
                // for its precondition.
                handleShanYanToken(
                    context, pageTitle, defaultUserId, nextActionIntent, null, flashmob = loginResult.flashmob, flashticket = loginResult.flashticket
                )
                it?.dismiss()
            },
            context.getString(R.string.account_bind_use_new, loginedPhone),
            {
                // Dismissal follows navigation; the dialog is anchored on the current activity,
                // not on context.
                signInWithWelderex(context, pageTitle, defaultUserId, nextActionIntent, loginResult.flashmob, loginResult.flashticket)
                it?.dismiss()
            })?.setCancelable(false)
    }


    /**
     * 更新其他登录方式的布局
     * @param show 其他登录方式是否显示
     * @param pageTitle 页面标题
     */
    private fun updateOtherLoginPages(show: Boolean, pageTitle: String? = null) {
        // Toggles the other-login panel on the stored auth-page roots. Showing sets the title,
        // swaps the back icon and hides the bind switch; hiding restores the default title and
        // back icon. Each change is posted to the view, so it runs on that view's UI thread.
        WelderexLogApi.debug(WelderexSignInHelper.getLogTag(), "showOtherLoginComponentWithShanyanPage() show=$show")
        if (show) {
            // If the SoftReference is empty or null, the change is skipped without error.
            shanYanPageRef?.get()?.let { group -> group.post { applyShanYanPageLayout(group, pageTitle) } }
            otherLoginPageRef?.get()?.let { group -> group.post { applyOtherLoginLayout(group, pageTitle) } }
        } else {
            //行云
            shanYanPageRef?.get()?.let { group -> group.post { resetShanYanPageLayout(group) } }
            //其他登录方式
            otherLoginPageRef?.get()?.let { group -> group.post { resetOtherLoginLayout(group) } }
        }
    }

    /**
     * A null or empty pageTitle becomes an empty title here, not the default login title that the
     * reset variant uses.
     */
    private fun applyShanYanPageLayout(v: ViewGroup, pageTitle: String?) {
        v.requireViewById<TextView>(R.id.tv_wx_login_title).text = if (pageTitle.isNullOrEmpty()) "" else pageTitle
        v.requireViewById<ImageView>(R.id.iv_top_bar_back).setImageResource(R.drawable.login_sina_weibo)
        v.requireViewById<FrameLayout>(R.id.fl_other_login_root).setVisible(true)//控制其他登录选项
        v.requireViewById<TextView>(R.id.tv_switch_mobile_bind).setVisible(false)
    }

    /**
     * Sets exactly the same four views in the same way as applyShanYanPageLayout, but on the
     * other-login root.
     */
    private fun applyOtherLoginLayout(v: ViewGroup, pageTitle: String?) {
        v.requireViewById<TextView>(R.id.tv_wx_login_title).text = if (pageTitle.isNullOrEmpty()) "" else pageTitle
        v.requireViewById<ImageView>(R.id.iv_top_bar_back).setImageResource(R.drawable.login_sina_weibo)
        v.requireViewById<FrameLayout>(R.id.fl_other_login_root).setVisible(true)//控制其他登录选项
        v.requireViewById<TextView>(R.id.tv_switch_mobile_bind).setVisible(false)
    }
    /**
     * Reverses applyShanYanPageLayout: panel hidden, bind switch shown, default title and back
     * icon restored.
     */
    private fun resetShanYanPageLayout(v: ViewGroup) {
        val otherLoginRoot = v.requireViewById<FrameLayout>(R.id.fl_other_login_root)
        otherLoginRoot.setVisible(false)
        val switchMobileBind = v.requireViewById<TextView>(R.id.tv_switch_mobile_bind)
        switchMobileBind.setVisible(true)
        val tv_wx_login_title = v.requireViewById<TextView>(R.id.tv_wx_login_title)
        tv_wx_login_title.setText(R.string.account_login_title)
        val topBarBack = v.requireViewById<ImageView>(R.id.iv_top_bar_back)
        topBarBack.setImageResource(R.drawable.banner_back)
    }

    /**
     * Same reversal as resetShanYanPageLayout, applied to the other-login root.
     */
    private fun resetOtherLoginLayout(v: ViewGroup) {
        val otherLoginRoot = v.requireViewById<FrameLayout>(R.id.fl_other_login_root)
        otherLoginRoot.setVisible(false)
        val switchMobileBind = v.requireViewById<TextView>(R.id.tv_switch_mobile_bind)
        switchMobileBind.setVisible(true)
        val tv_wx_login_title = v.requireViewById<TextView>(R.id.tv_wx_login_title)
        tv_wx_login_title.setText(R.string.account_login_title)
        val topBarBack = v.requireViewById<ImageView>(R.id.iv_top_bar_back)
        topBarBack.setImageResource(R.drawable.banner_back)
    }

    /**
     * Builds the one-key auth page in two parts: a custom XML layout whose onViewCreated wires the
     * title bar, back button, other-login panel and bind switch, and an AuthUIConfig that places
     * number, button and privacy text. fromBindAction hides the other-login panel and changes the
     * back-button behaviour. Returns before any setup when no helper exists.
     */
    private fun configureAliyunAuthPage(context: Activity, pageTitle: String?, defaultAccountId: String?, nextActionIntent: Intent?, fromBindAction: Boolean) {
        val screenWidth = WelderexAppUiApi.getScreenWidth(context, true)
        // Three fifths of the screen width; for a width of 360 this gives 216, used for the
        // landscape offsets below.
        val width = (3f * screenWidth / 5f).toInt()
        // Width is computed first, but nothing is installed without a helper.
        val helper = phoneAuthHelper ?: return
        // Removes any earlier custom layout so repeated calls do not stack views on the page.
        helper.removeAuthRegisterXmlConfig()//需要重设控件属性
        helper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder().setLayout(R.layout.ali_login, object : AbstractPnsViewDelegate() {
                override fun onViewCreated(welderexView: View) {
                    // Logo resource under key 0024; the default 0 is passed to setImageResource
                    // unchanged.
                    val logoResId: Int by PropertyDelegate("0024", 0)
                    val topBar = welderexView.requireViewById<TextView>(R.id.tv_wx_login_title)
                    val topBarLogo = welderexView.requireViewById<ImageView>(R.id.iv_wx_login)
                    val topBarBack = welderexView.requireViewById<ImageView>(R.id.iv_top_bar_back)
                    //切换其他登录方式的布局控件
                    val flContent = welderexView.requireViewById<FrameLayout>(R.id.fl_other_login_root)
                    val mobileShanyan = welderexView.requireViewById<TextView>(R.id.tv_switch_mobile_bind)
                    val tvSignona = welderexView.requireViewById<TextView>(R.id.tv_signon_account)
                    (tvSignona.layoutParams as LinearLayout.LayoutParams).run {
                        // Sets a 24dp top margin in portrait; landscape later adds a left margin
                        // to the same params.
                        topMargin = WelderexAppUiApi.dip2px(24f)
                        tvSignona.layoutParams = this
                    }

                    // Replaces the previous root so updateOtherLoginPages always targets the page
                    // currently on screen.
                    shanYanPageRef?.clear()
                    val vg = welderexView as ViewGroup
                    shanYanPageRef = SoftReference(vg)
                    // Makes the custom layout fill the SDK page in both directions.
                    vg.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    topBar.text = if (pageTitle.isNullOrEmpty()) "" else pageTitle
                    topBarLogo.setImageResource(logoResId)
                    topBarLogo.visibility = View.VISIBLE// 重置logo状态
                    topBarBack.setImageResource(R.drawable.login_sina_weibo)
                    // With a pending third-party identity and not in bind mode, back stays on the
                    // page and shows the other-login panel; otherwise it optionally starts
                    // nextActionIntent and resets the whole flow.
                    topBarBack.setOnClickListener {
                        if (!getOpenId().isNullOrEmpty() && !fromBindAction) {
                            //切换
                            topBar.text = if (pageTitle.isNullOrEmpty()) "" else pageTitle
                            topBarBack.setImageResource(R.drawable.login_sina_weibo)
                            flContent.visibility = View.VISIBLE
                            mobileShanyan.visibility = View.GONE
                        } else {
                            if (isOneKeyLoginPage()) {
                                nextActionIntent?.let {
                                    context.startActivity(it)
                                }
                            }
                            WelderexSignInHelper.resetLoginState()
                        }
                        //都需要清空
                        setAccountType(null)
                        setOpenId(null)
                        setDisplayName(null)
                        setPhotoUrl(null)
                    }
                    // The trailing lambda gates the other-login buttons on the protocol checkbox
                    // of the current LoginAuthActivity.
                    val otherLoginView = OtherLoginView(
                        false,
                        activity = context,
                        pageTitle = pageTitle,
                        uid = defaultAccountId,
                        nextStepIntent = nextActionIntent
                    ) {
                        var pass = true
                        val loginActivity = AppBaseApplication.application.currentActivity as? LoginAuthActivity
                        // checked is null when the current activity is not a LoginAuthActivity or
                        // reflection fails; only an explicit false blocks with the agree-protocol
                        // toast.
                        val checked = loginActivity?.let { readProtocolCheckbox(it) }
                        if (checked == false) {
                            WelderexAppUiApi.showToast(R.string.account_agree_protocol)
                            pass = false
                        } else {
                            pass = true
                        }
                        pass
                    }
                    // Added before its layout params are adjusted, so they are the FrameLayout
                    // params assigned by addView.
                    flContent.addView(otherLoginView)
                    // Full width, content height inside the panel.
                    otherLoginView.layoutParams.run {
                        this as FrameLayout.LayoutParams
                        this.width = FrameLayout.LayoutParams.MATCH_PARENT
                        this.height = FrameLayout.LayoutParams.WRAP_CONTENT
                        otherLoginView.layoutParams = this
                    }
                    // Same login-or-bind split as the failure path in handleShanYanToken.
                    tvSignona.setOnClickListener {
                        if (getOpenId().isNullOrEmpty()) {
                            signInWithWelderex(context, pageTitle, defaultAccountId, nextActionIntent)
                        } else {
                            bindMobileWithWelderex(context, pageTitle, nextActionIntent)
                        }
                    }
                    // Always opens the bind screen, whatever openId holds.
                    mobileShanyan.setOnClickListener {
                        bindMobileWithWelderex(context, pageTitle, nextActionIntent)
                    }
                    // The tip container is hidden in both orientations.
                    val tipLayout = otherLoginView.findViewById<LinearLayout>(R.id.ll_tip_container)
                    if (context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                        tipLayout?.visibility = View.GONE
                        tipLayout?.visibility = View.GONE
                        //横屏时调整切换按钮的位置
                        (tvSignona.layoutParams as? LinearLayout.LayoutParams)?.run {
                            // With width 216, (216 - 168) / 2 + 148 = 172, converted to pixels by
                            // dip2px.
                            leftMargin = WelderexAppUiApi.dip2px((width - 168f) / 2 + 148f)
                        }
                    } else {
                        tipLayout?.visibility = View.GONE
                        // Raw pixel padding of 8 on the left and right, not converted from dp.
                        tvSignona.setPadding(8, 0, 8, 0)
                    }
                    // In bind mode the panel is hidden and the bind switch shown; otherwise the
                    // panel is shown with the title.
                    updateOtherLoginPages(!fromBindAction, pageTitle)
                }
            }).build()
        )
        // The orientation is read again here for the UI config, and the page is locked to it
        // through setScreenOrientation.
        val isLandScape = context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        // Subtracted from the portrait offsets below: the number field Y is 180 - 32 = 148 and the
        // button Y is 230 - 32 = 198 in portrait.
        val navHeight = if (isLandScape) 120 else 32
        val numberColor = R.color.account_number_color
        val numberSize = 22
        val numFieldOffsetXDp = 180
        val logBtnYOffsetDp = 230
        val privacyYOffsetDp = 258
        val weChatNavReturnImgPath = R.drawable.banner_back
        val screenOrientation = if (isLandScape) android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val logBtnHeightDp = 45
        val privacyState = false
        val logBtnBgXml = R.drawable.login_btn_bg
        val privacyTextSize = 12
        val webNavColor = R.color.account_nav_color
        val logBtnTextColor = R.color.account_login_btn_text
        // A rounded drawable in the theme colour is preferred; the XML drawable is used when that
        // build throws.
        var realDrawable: Drawable? = null
        //登录按钮圆角：
        try {
            val radius = WelderexAppUiApi.dip2px(5f).toFloat()
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // equal values of 5dp.
            val outerR = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            val roundRectShape = RoundRectShape(outerR, null, null)
            realDrawable = ShapeDrawable(roundRectShape)
            // Color.parseColor throws IllegalArgumentException for an unknown colour string, which
            // the catch turns into the XML fallback.
            realDrawable.paint?.color = Color.parseColor(WelderexAppEnvApi.accountThemeColor)
            realDrawable.paint?.style = Paint.Style.FILL
        } catch (e: Throwable) {
            WelderexLogApi.exception(getLogTag(), e)
            // May still be null if the resource cannot be loaded; the builder receives it as is.
            realDrawable = ContextCompat.getDrawable(context, logBtnBgXml)
        }
        // Portrait button width is the screen width minus 80, for example 360 - 80 = 280; the
        // button text switches to bind-and-login while an openId is pending.
        val uiConfigBuilder: AuthUIConfig.Builder = AuthUIConfig.Builder().setPageBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.account_ali_bg)).setNavHidden(true)
            .setSloganHidden(true).setNumberColor(
                WelderexAppUiApi.getCompatColor(
                    numberColor
                )
            ).setNumberSizeDp(numberSize).setNumFieldOffsetY(numFieldOffsetXDp - navHeight) //号码文字
            .setSwitchAccHidden(true)
            .setLogBtnText(
                context.getString(
                    if (getOpenId().isNullOrEmpty()) R.string.account_mobile_login else R.string.account_bind_and_login
                )
            ).setLogBtnTextColor(WelderexAppUiApi.getCompatColor(logBtnTextColor)).setLogBtnBackgroundDrawable(
                realDrawable
            ).setLogBtnOffsetY(logBtnYOffsetDp - navHeight).setLogBtnTextSizeDp(16).setLogBtnHeight(
                logBtnHeightDp
            ).setLogBtnWidth(WelderexAppUiApi.getScreenWidth(context, true) - 80).setAppPrivacyOne(
                context.getString(R.string.account_mobile_law), PromptRequest.getServicesAgreementUrl(WelderexAppEnvApi.atypeId.toString())
            ).setAppPrivacyTwo(context.getString(R.string.account_mobile_law_hruyun), PromptRequest.getPrivacyPolicyUrl(WelderexAppEnvApi.atypeId.toString())).setPrivacyConectTexts(
                arrayOf(
                    context.getString(R.string.zifu_1),
                    context.getString(R.string.zifu_2)
                )
            ).setAppPrivacyColor(
                WelderexAppUiApi.getCompatColor(R.color.account_privacy_base),
                WelderexAppUiApi.getCompatColor(R.color.account_privacy_link)
            ).setNavColor(
                WelderexAppUiApi.getCompatColor(webNavColor)
            ).setPrivacyTextSize(privacyTextSize).setPrivacyOffsetY(privacyYOffsetDp) //协议清单的纵向偏移
            .setPrivacyState(privacyState).setLogBtnToastHidden(true)
            .setNavTextSizeDp(17)
            .setWebViewStatusBarColor(ContextCompat.getColor(context, webNavColor)).setStatusBarColor(ContextCompat.getColor(context, webNavColor))
            .setWebNavTextColor(WelderexAppUiApi.getCompatColor(numberColor)).setWebNavTextSizeDp(20)
            .setWebNavReturnImgDrawable(ContextCompat.getDrawable(context, weChatNavReturnImgPath))
            .setLightColor(true).setWebNavColor(WelderexAppUiApi.getCompatColor(webNavColor)).setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
            .setAuthPageActIn("in_activity", "out_activity").setAuthPageActOut("in_activity", "out_activity").setScreenOrientation(
                screenOrientation
            ).setPrivacyOperatorIndex(2) //运营商协议增加书名号
        // Landscape overrides the portrait placement. With screen width 360: offsetX = 24, button
        // width 144, privacy X offset -90, and the second connector text starts on a new line.
        if (isLandScape) { //横屏
            // Integer arithmetic here; an odd difference is truncated, for example (217 - 168) / 2
            // = 24.
            val offsetX = (width - 168) / 2
            uiConfigBuilder.setNumberFieldOffsetX(offsetX).setNumFieldOffsetY(10)
                .setLogBtnWidth((screenWidth * 2f / 5f).toInt())
                .setLogBtnOffsetY(55).setLogBtnOffsetX(offsetX)
                .setPrivacyOffsetX(-screenWidth / 4)
                .setPrivacyConectTexts(
                    arrayOf(
                        context.getString(R.string.zifu_1),
                        "\n" + context.getString(R.string.zifu_2)
                    )
                )
                .setPrivacyOffsetY(-1)
        }
        //添加自定义授权页面样式
        helper.setAuthUIConfig(uiConfigBuilder.create())

        //设置控件点击事件监听器
        helper.setUIClickListener { code, context, jsonObj ->
            val jsonObj: JSONObject? = try {
                // Empty input yields null and malformed JSON yields an empty object, so only a
                // parsable payload carries isChecked.
                if (!TextUtils.isEmpty(jsonObj)) {
                    JSONObject(jsonObj)
                } else {
                    null
                }
            } catch (exp: JSONException) {
                // On an empty object optBoolean returns false, so the agree-protocol toast is
                // shown for code 700002.
                JSONObject()
            }

            // Only code 700002 is handled; other UI click codes are ignored.
            if ("700002" == code) {
                if (!jsonObj!!.optBoolean("isChecked")) {
                    WelderexAppUiApi.showToast(R.string.account_agree_protocol)
                }
            }
        }
    }

    /**
     * 是否可以使用一键登录
     */
    fun canOpenWelderexAccount(): Boolean {
        // True only when the pre-check flag (key 0018) is set and the stored deadline (key 0017)
        // is later than the server time divided by 1000. Key 0019 is read only for the log line.
        val shanYanPreIntStatus: Boolean by PropertyDelegate("0018", false)
        val lastLoginType: Int by PropertyDelegate("0019", 2)
        //一键登录可用的截止时间
        val shanYanAuthDeadLine: Long by PropertyDelegate("0017", 0L)
        WelderexLogApi.nLog("openWelderexAccountModule lastLoginType=$lastLoginType shanYanPreIntStatus=$shanYanPreIntStatus shanyanAuthDeadLine=${shanYanAuthDeadLine}")
        // Example: server time 5,000,000 gives 5,000, so a deadline of 4,999 fails and 5,001
        // passes; with the default deadline 0 the check fails for any non-negative server time.
        return shanYanPreIntStatus && otherLoginEnable &&
            //判断服务器时间是否超过存入的截止时间
            (shanYanAuthDeadLine > (WelderexAppEnvApi.servertime / 1000))
    }


    /**
     * 转交QQ和华为登录的回调结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is offered to the Tencent SDK with the current QQ listener, which may be
        // null when no QQ login has started.
        TencentApi.onActivityResultData(requestCode, resultCode, data, qqApiListener)
        // The Huawei branch runs only when HMS support is on and the request code is 10501.
        if (WelderexAppEnvApi.isSupportHuaweiHms && requestCode == 10501) {
            val authAccountTask: Task<AuthAccount> = AccountAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful) { //The sign-in is successful, and the user ID is obtained.
                WelderexLogApi.nLog("signIn with huawei auth success")
                val authAccount = authAccountTask.result
                handleHuaweiAccount(authAccount)
            } else { //The sign-in failed. Find the failure cause from the status code.
                WelderexLogApi.eLog("signIn with huawei failed  status code=" + (authAccountTask.exception as? ApiException)?.getStatusCode())
                // A failed Huawei sign-in reports four nulls to loginCallback.
                loginCallback?.invoke(null, null, null, null)
            }
        }
    }


    /*************************
     * 其他登录调度
     ***********************************/


    /**
     * 打开登录页面，已登录时打开个人中心
     */
    fun signInWithWelderex(activity: Activity?, pageTitle: String?, defaultUserId: String?, nextActionIntent: Intent?, flashmob: String? = null, flashticket: String? = null) {
        // Clearing this makes a pending check in bindMobileWithWelderex reset state rather than
        // restore the other-login panel.
        shanYanFlowActive = false
        // Used for both intents below; a null activity falls back to the application context and
        // needs FLAG_ACTIVITY_NEW_TASK.
        val targetContext = activity ?: AppBaseApplication.application.applicationContext
        WelderexLogApi.uLog("signInWithWelderex() activity=$activity pageTitle=$pageTitle defaultUserId=%$defaultUserId flashmob=$flashmob flashticket=$flashticket")
        if (null == activity) {
            WelderexLogApi.eLog("signInWithWelderex failed: context is null use application.")
        }
        //登录过跳转到个人中心
        if (WelderexAppAccountApi.isLogin()) {
            val intent = Intent(targetContext, WelderexUserInfoActivity::class.java)
            if (activity == null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            targetContext.startActivity(intent)
        } else {
            // Any open one-key auth page is closed before the sign-on screen starts.
            resetLoginState()

            // The extras carry title, default account id, the intent to run after login, and
            // flashmob/flashticket from the state-6 dialog, which are null on ordinary calls.
            val loginIntent = Intent(targetContext, WelderexSignOnActivity::class.java)
            //显示标题
            loginIntent.putExtra("extra_page_title", pageTitle)
            loginIntent.putExtra("extra_account_id", defaultUserId)
            //登录后的后续操作
            loginIntent.putExtra("action_next_intent", nextActionIntent)
            // flashmob and flashticket stay null unless the state-6 dialog's second button sent
            // them.
            loginIntent.putExtra("action_flashmob", flashmob)
            loginIntent.putExtra("action_flashticket", flashticket)
            if (activity == null) {
                // Needed when starting from the application context.
                loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            targetContext.startActivity(loginIntent)
        }
    }


    /**
     * 华为账号登录
     * */
    fun signInWithHuawei(activity: AppBaseActivity?) {
        WelderexLogApi.uLog("signInWithHuawei()")
        // The service is built with the default auth parameters and the given activity.
        val mAuthService = AccountAuthManager.getService(activity, AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams())
        // Only a silent sign-in is tried here; both outcomes go to the listener objects, the
        // failure one receiving the service and activity as well.
        val task = mAuthService?.silentSignIn()
        task?.addOnSuccessListener(HuaweiSuccessListener)
        task?.addOnFailureListener(HuaweiFailureListener(mAuthService, activity))
    }

    /**
     * 行云账号登录。
     * 直接跳转到UI流程
     * */
    fun signInWithShanYan(activity: Activity?, pageTitle: String?, defaultUserId: String?, intent: Intent?, bindMobile: Boolean = false) {
        // Set before signInWithAliyun so a bind screen opened from the auth page restores the
        // other-login panel rather than resetting.
        shanYanFlowActive = true
        signInWithAliyun(activity, pageTitle, defaultUserId, intent, bindMobile)
    }

    /**
     * qq账号登录
     *
     * */
    fun signInWithQq(activity: AppBaseActivity?) {
        WelderexLogApi.uLog("signInWithQQ()")
        if (null == activity) {
            WelderexLogApi.eLog("signInWithQQ failed: context is null")
            return
        }
        // The SDK instance comes from AppHub; a null one shows the not-initialised toast and
        // stops.
        val tencentApi: TencentApi? = AppHub.hub.getQQApi()
        if (null == tencentApi) {
            WelderexLogApi.eLog("signInWithWeixin failed: tencentApi is null")
            WelderexAppUiApi.showToast(R.string.account_weixin_no_init)
            return
        }
        //判断是否安装了QQ
        if (!tencentApi.isQQInstalled(AppBaseApplication.application)) {
            // Shown as a snackbar on the activity's window, unlike the toasts used elsewhere.
            WelderexAppUiApi.showSnackbar(activity.window, R.string.account_qq_no_installed)
            return
        }
        // The login call is posted to the UI thread of the activity.
        activity.runOnUiThread { requestQqUserInfo(tencentApi, activity) }
    }

    private fun requestQqUserInfo(e1: TencentApi, activity: AppBaseActivity) {
        // Stored in the field before login starts so that onActivityResult can route the QQ result
        // to it.
        qqApiListener = object : QqUiListener {
            override fun onError(error: UiError?) {
                WelderexLogApi.eLog("signInWithQQ login onError errorMessage=${error?.errorMessage}")
                WelderexAppUiApi.showToast(R.string.account_qq_login_failed)
                // On error and on cancel, only a WelderexOtherLoginActivity caller is finished;
                // other activities stay open.
                if (activity is WelderexOtherLoginActivity) {
                    activity.finish()
                }
            }

            override fun onComplete(jsonObj: Any?) {
                WelderexAppUiApi.showToast(R.string.account_qq_login_success)
                jsonObj?.let {
                    // The cast assumes the SDK passes a JSONObject; a non-null value of another
                    // type throws ClassCastException here.
                    val jsonObject = it as JSONObject
                    val openId = jsonObject.optString("openid")
                    val accessToken = jsonObject.optString("access_token")
                    val expires_in = jsonObject.optString("expires_in")

                    // optString returns an empty string for a missing key, so a response without
                    // openid fails here.
                    if (openId.isNullOrEmpty()) {
                        WelderexAppUiApi.showSnackbar(activity.window, R.string.account_qq_login_failed)
                        if (activity is WelderexOtherLoginActivity) {
                            activity.finish()
                        }
                    } else {
                        e1.setOpenId(openId)
                        e1.setAccessToken(accessToken, expires_in)
                        // Without a stored access token the callback gets only the open id and no
                        // profile request is made.
                        if (null == e1.getAccessToken()) {
                            loginCallback?.invoke(openId, null, null, null)
                        } else {
                            // Every outcome of this request except onWarning invokes loginCallback
                            // with the open id, so the caller receives it even when the profile
                            // lookup fails.
                            val qqUsetInfoRequest = QqUserInfoRequest(activity, e1.getQQToken())
                            qqUsetInfoRequest.getUserInfo(object : QqUiListener {
                                override fun onComplete(info: Any?) {
                                    WelderexLogApi.nLog("signInWithQQ getUserInfo onComplete()：${info}")
                                    if (null != info) {
                                        val userInfo = info as JSONObject
                                        val nickname = userInfo.optString("nickname")
                                        val iconurl = userInfo.optString("figureurl_qq_2")
                                        // figureurl_qq_2 is taken as the icon URL and passed
                                        // third, the nickname fourth, matching the Huawei argument
                                        // order.
                                        loginCallback?.invoke(openId, null, iconurl, nickname)
                                    } else {
                                        loginCallback?.invoke(openId, null, null, null)
                                    }
                                }

                                override fun onError(error: UiError?) {
                                    WelderexLogApi.eLog("signInWithQQ getUserInfo onError errorMessage=${error?.errorMessage}")
                                    loginCallback?.invoke(openId, null, null, null)
                                }

                                override fun onCancel() {
                                    WelderexLogApi.nLog("signInWithQQ getUserInfo onCancel()")
                                    loginCallback?.invoke(openId, null, null, null)
                                }

                                override fun onWarning(state: Int) {
                                    WelderexLogApi.nLog("signInWithQQ login onWarning() state=${state}")
                                }
                            })
                        }
                    }
                }
            }

            override fun onCancel() {
                WelderexLogApi.nLog("signInWithQQ login onCancel()")
                if (activity is WelderexOtherLoginActivity) {
                    activity.finish()
                }
            }

            override fun onWarning(state: Int) {
                WelderexLogApi.nLog("signInWithQQ login onWarning() state=${state}")
            }

        }
        // Requests the get_user_info scope; the result arrives in qqApiListener, directly or
        // through onActivityResult.
        e1.login(activity, "get_user_info", qqApiListener)
    }

    /**
     * 其他方式授权后绑定手机
     */
    fun bindMobileAfterOtherAuth(activity: Activity?, intent: Intent?, fromCustomLogin: Boolean) {
        // Without an activity nothing is finished and no bind screen is opened.
        if (activity == null) {
            WelderexLogApi.eLog("bindMobileAfterOtherAuth() failed: context is null.")
            return
        }
        // A custom-login caller marks the one-key flow inactive, so bindMobileWithWelderex resets
        // state instead of restoring the other-login panel.
        shanYanFlowActive = !fromCustomLogin
        val oneKeyLoginPreIntStatus: Boolean by PropertyDelegate("0018", false)
        WelderexLogApi.debug(WelderexSignInHelper.getLogTag(), "bindMobileAfterOtherAuth() oneKeyLoginPreIntStatus=$oneKeyLoginPreIntStatus isOneKeyLoginAuthPage=$shanYanFlowActive")
        // The 0018 pre-check flag chooses the one-key bind page; otherwise the app's bind-mobile
        // screen opens.
        if (oneKeyLoginPreIntStatus) {
            // The calling activity is finished before the one-key page starts from it.
            activity.finish()
            bindMobileWithAliyun(activity, intent)
        } else {
            // Here the bind screen starts first and the caller finishes afterwards.
            bindMobileWithWelderex(activity, null, intent)
            activity.finish()
        }
    }


    /**
     * sina账号登录
     * */
    fun signInWithSinaWeibo(activity: AppBaseActivity?) {
        WelderexLogApi.uLog("signInWithSinaWeibo()")
        if (null == activity) {
            WelderexLogApi.eLog("signInWithSinaWeibo failed: context is null")
            return
        }
        // Starts SinaWeiboActivity; the sign-in itself happens there.
        activity.startActivity(Intent(activity, SinaWeiboActivity::class.java))
    }

    /**
     * 微信账号登录
     * */
    fun signInWithWeixin(activity: AppBaseActivity?) {
        WelderexLogApi.uLog("signInWithWeixin()")
        if (null == activity) {
            WelderexLogApi.eLog("signInWithWeixin failed: context is null")
            return
        }

        val iwxapi: IWXAPI? = AppHub.hub.getWechatApi()
        if (null == iwxapi) {
            WelderexLogApi.eLog("signInWithWeixin failed: wechatApi is null")
            WelderexAppUiApi.showToast(R.string.account_weixin_no_init)
            return
        }
        //判断是否安装了微信
        if (!iwxapi.isWXAppInstalled) {
            WelderexAppUiApi.showToast(R.string.account_login_weixin_notavailable)
        } else {
            // 已安装微信，下面拉起微信授权页面
            try {
                // Requests the snsapi_userinfo scope; any exception from building or sending the
                // request is logged and swallowed.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "diandi_wx_login" // 用于保持请求和回调的状态，授权请求后原样带回
                // The result is not handled in this method.
                iwxapi.sendReq(req)
            } catch (e: Exception) {
                WelderexLogApi.exception(getLogTag(), e)
            }
        }
    }

    /**
     * 打开绑定手机页面
     * */
    private fun bindMobileWithWelderex(activity: Activity?, pageTitle: String?, nextActionIntent: Intent?) {
        WelderexLogApi.debug(getLogTag(), "bindMobileWithWelderex()")
        if (null == activity) {
            WelderexLogApi.eLog("bindMobileWithWelderex failed: context is null.")
            return
        }
        // Carries the pending third-party identity and the next intent to the bind screen.
        val intent = Intent(activity, WelderexBindMobileActivity::class.java)
        intent.run {
            putExtra("extra_openid", getOpenId())
            putExtra("extra_account_type", getAccountType())
            putExtra("extra_account_name", getDisplayName())
            putExtra("extra_account_icon", getPhotoUrl())
            putExtra("action_next_intent", nextActionIntent)
            // Started for result with request code 10002, then a cleanup is scheduled on the
            // activity's decor view.
            activity.startActivityForResult(this, 10002)
            // After 2000 ms the flag decides: inactive resets the whole one-key state, active
            // re-shows the other-login panel.
            activity.window.decorView.postDelayed({
                // Read 2000 ms after the screen starts, so any later change to shanYanFlowActive
                // before then decides the outcome.
                if (!shanYanFlowActive) {
                    resetLoginState()
                } else {
                    // No title is passed, so the restored title is empty.
                    updateOtherLoginPages(true)
                }
            }, 2000)
        }
    }

    /**
     * 绑定手机(行云）
     * */
    private fun bindMobileWithAliyun(activity: Activity?, intent: Intent?) {
        // The log shows the third-party identity about to be bound.
        WelderexLogApi.nLog("bindMobileWithAliyun accountType=${getAccountType()} openId=${getOpenId()} displayName=${getDisplayName()} photoUrl=${getPhotoUrl()}")
        // This clears shanYanFlowActive as well, so the value set by bindMobileAfterOtherAuth does
        // not carry into this path; the identity fields are kept.
        resetLoginState()
        // Bind mode keeps the other-login panel hidden, and the pending openId makes the button
        // read bind-and-login.
        signInWithAliyun(activity, null, null, intent, true)
    }

    /**
     * Tells open screens that the signed-in account changed (user_is_login: whether one is signed in).
     */
    fun notifyAccountChanged() {
        // A local broadcast on AppBaseConstant.userLoginAction, delivered only inside this app's
        // process.
        LocalBroadcastManager.getInstance(AppBaseApplication.application).sendBroadcast(
            Intent(AppBaseConstant.userLoginAction).putExtra("user_is_login", WelderexAppAccountApi.isLogin())
        )
    }

    /*手机号验证状态重置
    * */
    fun resetLoginState() {
        // Also makes any pending delayed check in bindMobileWithWelderex reset instead of
        // re-showing the panel.
        shanYanFlowActive = false
        // The listener is detached first, so later SDK callbacks from quitting the page reach no
        // listener.
        phoneAuthHelper?.setAuthListener(null)
        phoneAuthHelper?.hideLoginLoading()
        // Removes the custom layout so the next configureAliyunAuthPage call starts from a clean
        // page.
        phoneAuthHelper?.removeAuthRegisterXmlConfig()//直接移除设置的视图
        phoneAuthHelper?.quitLoginPage()
        // Both references are cleared and nulled, so later updateOtherLoginPages calls do nothing
        // until onViewCreated runs again.
        shanYanPageRef?.clear()
        otherLoginPageRef?.clear()
        shanYanPageRef = null
        otherLoginPageRef = null
    }


    /**
     * 华为账号授权成功后回调登录结果
     * */
    private fun handleHuaweiAccount(signInAccount: AuthAccount?) {
        // A null account invokes no callback at all, unlike the failure path in onActivityResult.
        if (signInAccount != null) {
            WelderexLogApi.nLog("signIn with huawei success signInResult.openId=${signInAccount.openId}")
            loginCallback?.invoke(signInAccount.openId, signInAccount.uid, signInAccount.avatarUriString, signInAccount.displayName)
        }
    }


}
