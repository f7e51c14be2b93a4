package com.welderex.account

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.settings.SettingsHost.idleUntil
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.account.AccountHost.click
import com.welderex.account.AccountHost.type
import com.welderex.account.ui.WelderexBindMobileActivity
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.account.ui.WelderexUserInfoActivity
import com.welderex.framework.api.WelderexAppAccountApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AccountRoutes
import welderex.hub.AccountApi
import welderex.hub.PropertyDelegate
import welderex.hub.WelderexSignInHelper
import start.Launcher

/** M7 bind a mobile, M11 account and security, M3/M4 the third-party paths falling back. */
@RunWith(RobolectricTestRunner::class)
class AccountSecurityTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AccountHost.use()
    }

    @Before fun online() {
        Launcher.newProcess() // no receivers or signed-in user left by earlier test classes
        SettingsHost.online()
    }

    @After fun signOut() = WelderexAppAccountApi.quitCurrentAccount()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /** M7 + M11: the security page shows the e-mail and no mobile; its mobile row binds one with the issued code. */
    @Test
    fun bindMobileFromSecurityPage() {
        assertEquals(1, AccountApi.requests.signUp(null, "sec@example.org", "secret12", null).state)
        val info = Robolectric.buildActivity(WelderexUserInfoActivity::class.java).setup().get()
        assertEquals("sec@example.org", text(info, R.id.tvEmail))
        assertEquals(info.getString(R.string.account_user_info_no_mobile), text(info, R.id.tvMobile))
        click(info, R.id.lin_mobile)
        val started = shadowOf(info).nextStartedActivity
        assertEquals(WelderexBindMobileActivity::class.java.name, started.component!!.className)

        val a = Robolectric.buildActivity(WelderexBindMobileActivity::class.java, started).setup().get()
        type(a, R.id.phoneInput, "13700000031")
        click(a, R.id.get_code_btn)
        idleUntil { AccountRoutes.lastCode("13700000031") != null }
        type(a, R.id.codeInput, AccountRoutes.lastCode("13700000031")!!)
        a.findViewById<CheckBox>(R.id.agree_checkbox)!!.isChecked = true
        click(a, R.id.confirm_button)
        idleUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("13700000031", WelderexAppAccountApi.getLoginUserInfo()?.mobile)
        val again = Robolectric.buildActivity(WelderexUserInfoActivity::class.java).setup().get()
        assertEquals("13700000031", text(again, R.id.tvMobile))
    }

    /** M11: binding WeChat from the security page reports that WeChat sign-in is not ready here. */
    @Test
    fun thirdPartyBindReportsNotAvailable() {
        AccountHost.signInByPhone("13700000032")
        PropertyDelegate.put("0023", true)
        val info = Robolectric.buildActivity(WelderexUserInfoActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.thirdPartyLay)!!.visibility)
        assertEquals(info.getString(R.string.account_user_info_no_bind), text(info, R.id.tvWechatBind))
        click(info, R.id.lin_wechat)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(info.getString(R.string.account_weixin_no_init), ShadowToast.getTextOfLatestToast())
        PropertyDelegate.put("0023", false)
    }

    /** M4: QQ sign-in without QQ ends in the code's own message; the screen stays for another choice. */
    @Test
    fun qqSignInWithoutQq() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WelderexOtherLoginActivity::class.java)
            .putExtra("extra_other_login_channel", "qq")
        val a = Robolectric.buildActivity(WelderexOtherLoginActivity::class.java, intent).setup().get()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.account_weixin_no_init), ShadowToast.getTextOfLatestToast())
    }

    /** M3: the carrier's one-key page closes (stand-in), so the helper falls back to the app's sign-on screen. */
    @Test
    fun oneKeySignInFallsBackToSignOn() {
        val host = Robolectric.buildActivity(WelderexOtherLoginActivity::class.java).setup().get()
        WelderexSignInHelper.signInWithShanYan(host, "Title", null, null)
        val next = shadowOf(host).nextStartedActivity
        assertEquals("com.welderex.account.ui.WelderexSignOnActivity", next.component!!.className)
        assertEquals("Title", next.getStringExtra("extra_page_title"))
    }

    /** A third-party identity needs a mobile first (state 4); signing in with the phone binds it. */
    @Test
    fun thirdPartyIdentityBindsThroughPhone() {
        assertEquals(4, AccountApi.thirdPartyLogin("qq-open-1", 0).state)
        check(AccountApi.sendCode("13700000033", false).state == 1)
        assertEquals(1, AccountApi.loginByMobile("13700000033", AccountRoutes.lastCode("13700000033"), "qq-open-1", 0).state)
        WelderexAppAccountApi.quitCurrentAccount()
        assertEquals(1, AccountApi.thirdPartyLogin("qq-open-1", 0).state)
        assertEquals("13700000033", WelderexAppAccountApi.getLoginUserInfo()?.mobile)
        assertEquals(1, org.json.JSONObject(WelderexAppAccountApi.getLoginUserInfo()!!.thirdpart!!).getInt("qq"))
    }
}
