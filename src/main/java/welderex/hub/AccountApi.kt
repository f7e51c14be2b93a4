package welderex.hub

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welderex.account.repo.network.pojo.AccountBindBean
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.account.repo.network.pojo.AccountResetPwdBean
import com.welderex.account.repo.network.pojo.AccountWxUserBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import org.json.JSONObject

/**
 * Account server calls (uc. host). All block: call them off the main thread. Passwords go out as
 * ApiUrls.hashPassword; calls for the signed-in user carry its uid and auth. A sign-in answer holds the
 * user ("user"), which is stored as the logged-in account and announced with AppBaseConstant.userLoginAction.
 */
object AccountApi {

    private fun call(api: String, writer: (JSONObject) -> Unit): String? =
        WelderexAppRequestApi.stringRequest("uc.", api, writer)

    private fun signedIn(api: String, writer: (JSONObject) -> Unit): String? = call(api) {
        val user = WelderexAppAccountApi.getLoginUserInfo()
        it.put("uid", user?.uid)
        it.put("auth", user?.auth)
        writer(it)
    }

    private fun bean(answer: String?): AppBaseRequestBean =
        WelderexAppJsonApi.fromJson<AppBaseRequestBean>(answer) ?: failed()

    private fun failed() = AppBaseRequestBean().apply { msg = "network error" }

    /** Stores the user of an ok answer: as the logged-in one after a sign-in, else over the current one. */
    private fun keepUser(answer: String?, signIn: Boolean) {
        val user = JSONObject(answer ?: return).optJSONObject("user") ?: return
        val info = AppHub.hub.getGson().fromJson(user.toString(), AppAccountInfo::class.java)
        if (!signIn && info.uid != WelderexAppAccountApi.getLoginUserInfo()?.uid) return
        WelderexAppAccountApi.saveUserInfo(info)
        if (signIn) {
            LocalBroadcastManager.getInstance(AppBaseApplication.application)
                .sendBroadcast(Intent(AppBaseConstant.userLoginAction).putExtra("user_is_login", true))
        }
    }

    private fun login(writer: (JSONObject) -> Unit): AccountLoginBean {
        val answer = call("login.php?", writer)
        val bean = WelderexAppJsonApi.fromJson<AccountLoginBean>(answer) ?: AccountLoginBean().apply { msg = "network error" }
        if (bean.state == 1) keepUser(answer, true)
        return bean
    }

    private fun code(scene: String, account: String?, isVoice: Boolean) = bean(call("code.php?") {
        it.put("scene", scene)
        it.put("account", account)
        it.put("voice", if (isVoice) 1 else 0)
        if (scene == "bind") WelderexAppAccountApi.getLoginUserInfo()?.let { u -> it.put("uid", u.uid).put("auth", u.auth) }
    })

    /** Code for signing in with a phone. */
    fun sendCode(phone: String, isVoice: Boolean) = code("login", phone, isVoice)

    fun loginByMobile(mobile: String?, code: String?, openId: String?, accountType: Int) = login {
        it.put("type", "mobile")
        it.put("mobile", mobile)
        it.put("code", code)
        it.put("openid", openId)
        it.put("account_type", accountType)
    }

    /** An e-mail comes in mobile, another name in userName; account is the raw input. */
    fun loginByAccount(mobile: String?, userName: String?, password: String?, account: String?) = login {
        it.put("type", "account")
        it.put("email", mobile)
        it.put("username", userName)
        it.put("password", ApiUrls.hashPassword(password ?: ""))
        it.put("account", account)
    }

    /** One-key (carrier) sign-in with the carrier's token, or with the flashmob/flashticket pair the server gave. */
    fun loginWithFlashToken(openId: String?, accountType: Int?, token: String?, flashmob: String?, flashticket: String?) = login {
        it.put("type", "flash").put("openid", openId).put("account_type", accountType).put("token", token)
            .put("flashmob", flashmob).put("flashticket", flashticket)
    }

    /** Sign-in with a third-party identity (type 0 QQ, 1 Weibo, 2 WeChat, 3 Huawei); state 4: no account has it yet. */
    fun thirdPartyLogin(openId: String?, type: Int) = login {
        it.put("type", "third").put("openid", openId).put("account_type", type)
    }

    /** The WeChat user (nickname, headimgurl) behind the openid and access token WeChat gave. */
    fun wxLogin(openId: String?, accessToken: String?): AccountWxUserBean =
        WelderexAppJsonApi.fromJson<AccountWxUserBean>(call("wx.php?") {
            it.put("openid", openId).put("access_token", accessToken)
        }) ?: AccountWxUserBean().apply { msg = "network error" }

    /** A user.php call for the signed-in user; the user of an ok answer is stored over the current one. */
    private fun userCall(writer: (JSONObject) -> Unit): AppBaseRequestBean {
        val answer = signedIn("user.php?", writer)
        return bean(answer).also { if (it.state == 1) keepUser(answer, false) }
    }

    /** Re-reads the signed-in user from the server into the local store. */
    fun fetchUserInfo() = userCall { it.put("action", "get") }

    fun bindEmail(email: String?) = userCall { it.put("action", "email").put("email", email) }

    fun updateNickName(nickname: String?, name: String?, head: String?, gender: String?, birth: String?, grade: String?,
                       province: String?, city: String?, district: String?, education: String?) = userCall {
        AccountInfoUpdater(name, null, nickname, head, gender, birth, grade, province, city, district, education, null).invoke(it)
    }

    /** Code for resetting the password, sent to the phone or e-mail the account is. */
    fun sendVerificationCode(account: String?, isVoice: Boolean) = code("reset", account, isVoice)

    fun verifyResetPasswordCode(account: String?, code: String?): AccountResetPwdBean =
        WelderexAppJsonApi.fromJson<AccountResetPwdBean>(call("password.php?") {
            it.put("action", "verify").put("account", account).put("code", code)
        }) ?: AccountResetPwdBean().apply { msg = "network error" }

    fun submitNewPassword(account: String?, password: String?, token: String?, code: String?) = bean(call("password.php?") {
        it.put("action", "submit").put("account", account).put("password", ApiUrls.hashPassword(password ?: ""))
            .put("token", token).put("code", code)
    })

    /** The calls the screens make as AccountApi.requests. */
    object requests {
        fun checkEmail(email: String?, type: String) = bean(call("register.php?") {
            it.put("action", "check").put("type", type).put("account", email)
        })

        fun preCheck(email: String?, password: String?) = bean(call("register.php?") {
            it.put("action", "precheck").put("account", email).put("password", ApiUrls.hashPassword(password ?: ""))
        })

        /** Registers and signs the new user in. */
        fun signUp(ap: String?, uname: String?, upwd: String?, phone: String?): AppBaseRequestBean {
            val answer = call("register.php?") {
                it.put("action", "signup").put("ap", ap).put("account", uname)
                    .put("password", ApiUrls.hashPassword(upwd ?: "")).put("mobile", phone)
            }
            val bean = bean(answer)
            if (bean.state == 1) keepUser(answer, true)
            return bean
        }

        /** Binds a third-party identity to the signed-in user; state -9999 with org_acc: another account has it. */
        fun bindThirdParty(type: Int, openId: String?, cancelOther: Boolean): AccountBindBean {
            val answer = signedIn("user.php?") {
                it.put("action", "bind").put("account_type", type).put("openid", openId).put("cancel_other", if (cancelOther) 1 else 0)
            }
            val bean = WelderexAppJsonApi.fromJson<AccountBindBean>(answer) ?: AccountBindBean().apply { msg = "network error" }
            if (bean.state == 1) keepUser(answer, false)
            return bean
        }

        /** platform: qq, weibo, wechat or huawei. */
        fun unbindThirdParty(platform: String) = userCall { it.put("action", "unbind").put("platform", platform) }

        fun requestMobileVcode(phone: String?, isVoice: Boolean) = code("bind", phone, isVoice)

        fun updateMobile(phone: String?, code: String?) = userCall { it.put("action", "mobile").put("mobile", phone).put("code", code) }
    }
}
