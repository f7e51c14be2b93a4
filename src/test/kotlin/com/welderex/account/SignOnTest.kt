/*
 * Signs on from Home's login button against a server started at Home, either with a phone number
 * and the code the server issues, or with an e-mail and password after switching to account mode.
 * signOnFromHome builds the sign-on screen from the exact intent Home started, so the screen gets
 * Home's extras. Results are read from the signed-in user, from AccountRoutes' code log, from the
 * snackbar text and from the hub preference "0019". After each test the user is signed out, then
 * the server is stopped.
 */
package com.welderex.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.settings.SettingsHost.idleUntil
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.account.AccountHost.click
import com.welderex.account.AccountHost.type
import com.welderex.account.ui.WelderexSignOnActivity
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppAccountApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AccountRoutes
import standin.StandInServer
import start.Launcher
import welderex.hub.AccountApi
import welderex.hub.PropertyDelegate

/** M1, M2: from Home's login button, sign in with phone + the issued code, or with e-mail + password; their messages. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignOnTest {
    /**
     * Server handle from startAtHome, stopped in stop().
     */
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
        SettingsHost.online()
    }

    @After
    fun stop() {
        WelderexAppAccountApi.quitCurrentAccount()
        StandInHost.stop(server)
    }

    /** Home's login button opens the sign-on screen, which is built from the intent it started. */
    private fun signOnFromHome(): WelderexSignOnActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.homeLoginBtn)!!.performClick()
        // Building from nextStartedActivity passes the intent's extras, such as the login mode, to
        // the new screen.
        return Robolectric.buildActivity(WelderexSignOnActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Returns null while no snackbar is on screen, so idleUntil can wait for one to appear.
     */
    private fun snackbar(a: Activity): String? =
        a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * The b1 box must be ticked before the submit control d will sign in.
     */
    private fun agree(a: Activity) {
        a.findViewById<CheckBox>(R.id.b1)!!.isChecked = true
    }

    @Test
    fun signInWithPhoneAndIssuedCode() {
        val a = signOnFromHome()
        type(a, R.id.phoneInput, "13800000021")
        // S0 asks the server to send a code to the typed phone number.
        click(a, R.id.S0)
        // Waits until the server has logged a code for this number before reading it.
        idleUntil { AccountRoutes.lastCode("13800000021") != null }
        type(a, R.id.codeInput, AccountRoutes.lastCode("13800000021")!!)
        agree(a)
        click(a, R.id.d)
        idleUntil { a.isFinishing }
        assertEquals("13800000021", WelderexAppAccountApi.getLoginUserInfo()?.mobile)
        // The default of -1 tells a missing key apart from the 0 expected after a phone sign-in.
        assertEquals(0, PropertyDelegate.hubPreference().getInt("0019", -1))
    }

    @Test
    fun emptyPhoneGetsTheCodesMessage() {
        val a = signOnFromHome()
        click(a, R.id.S0)
        idleUntil { snackbar(a) != null }
        assertEquals(a.getString(R.string.tip_phone_empty), snackbar(a))
        // With an empty phone, only the message appears and no code request reaches the server.
        assertEquals(emptyList<String>(), AccountRoutes.codeLog())
    }

    /** The other-login row switches to account mode; a wrong password gets the server's message, the right one signs in. */
    @Test
    fun signInWithEmailAndPassword() {
        // Signing up also signs the user in and sends a login broadcast, which is handled before
        // signing out.
        assertEquals(1, AccountApi.requests.signUp(null, "pw2@example.org", "right123", null).state)
        shadowOf(Looper.getMainLooper()).idle() // Home takes the sign-up's login broadcast while signed in
        WelderexAppAccountApi.quitCurrentAccount()
        val mobile = signOnFromHome()
        // In mobile mode this row does not switch in place; it starts another sign-on screen.
        mobile.findViewById<View>(R.id.normalLoginButton)!!.performClick()
        val next: Intent = shadowOf(mobile).nextStartedActivity
        // The default true means a missing extra also fails, so the extra must be present and
        // false.
        assertFalse(next.getBooleanExtra("action_switch_mobile_login", true))
        val a = Robolectric.buildActivity(WelderexSignOnActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.accountPanel)!!.visibility)
        type(a, R.id.accountInput, "pw2@example.org")
        type(a, R.id.passwordInput, "wrong123")
        agree(a)
        click(a, R.id.d)
        idleUntil { snackbar(a) != null }
        // The server's own message is shown unchanged, and the user stays signed out.
        assertEquals("wrong password", snackbar(a))
        assertFalse(WelderexAppAccountApi.isLogin())
        // The new password replaces the wrong one, and the same submit control is pressed again.
        type(a, R.id.passwordInput, "right123")
        click(a, R.id.d)
        idleUntil { a.isFinishing }
        assertEquals("pw2@example.org", WelderexAppAccountApi.getLoginUserInfo()?.email)
        // After an e-mail sign-in, "0019" reads 1, unlike the 0 after a phone sign-in.
        assertEquals(1, PropertyDelegate.hubPreference().getInt("0019", -1))
    }
}
