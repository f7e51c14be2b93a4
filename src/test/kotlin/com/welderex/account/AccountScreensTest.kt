/*
 * Exercises four account screens in Robolectric against the account server that AccountHost.use()
 * sets up once for the whole class: sign-up, password reset, binding an e-mail and setting a
 * nickname. Each test builds its activity, fills fields with AccountHost.type, presses views with
 * click, then calls idleUntil until the screen finishes. It then checks both the user held by
 * WelderexAppAccountApi and the server-side records that AccountRoutes exposes. The @Before step
 * starts a fresh process and goes online, and the @After step signs out, so no test relies on what
 * an earlier one left behind.
 */
package com.welderex.account

import android.app.Activity
import android.widget.CheckBox
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.settings.SettingsHost.idleUntil
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.account.ui.WelderexBindEmailActivity
import com.welderex.account.ui.WelderexForgetPasswordActivity
import com.welderex.account.ui.WelderexSetUserNameActivity
import com.welderex.account.ui.WelderexSignUpActivity
import com.welderex.framework.api.WelderexAppAccountApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AccountRoutes
import welderex.hub.AccountApi
import welderex.hub.PropertyDelegate
import com.welderex.account.AccountHost.click
import com.welderex.account.AccountHost.type
import start.Launcher

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    companion object {
        /**
         * Runs once before any test, so every test in the class talks to the same account server
         * and its accumulated accounts.
         */
        @BeforeClass @JvmStatic fun server() = AccountHost.use()
    }

    @Before fun online() {
        Launcher.newProcess() // no receivers or signed-in user left by earlier test classes
        SettingsHost.online()
    }

    /** Nobody stays signed in for the next test (the hub caches the user). */
    @After fun signOut() = WelderexAppAccountApi.quitCurrentAccount()

    /** M5: a new user signs up with e-mail and password and is signed in. */
    @Test
    fun signUpWithEmail() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be typed into at once.
        val a = Robolectric.buildActivity(WelderexSignUpActivity::class.java).setup().get()
        type(a, R.id.inputUserEmail, "new@example.org")
        type(a, R.id.inputUserPwd, "secret12")
        type(a, R.id.inputUserPwdConfirm, "secret12")
        // The agreement box is ticked directly rather than clicked; submitting below would not
        // complete without it.
        a.findViewById<CheckBox>(R.id.checkbox_agreement)!!.isChecked = true
        // The view with id checkbox serves as the submit control here, and clicking it sends the
        // sign-up request.
        click(a, R.id.checkbox)
        // Waits until the screen closes itself, which happens only once the server's answer has
        // been handled.
        idleUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("new@example.org", WelderexAppAccountApi.getLoginUserInfo()?.email)
        // The hub preference under "0019" reads 1 after this e-mail sign-up; SignOnTest expects 0
        // after a phone sign-in.
        assertEquals(1, PropertyDelegate.hubPreference().getInt("0019", 0))
        // Asking the server about the same address now returns the registered message, so the
        // account exists on the server side and not only locally.
        assertEquals("this e-mail is already registered", AccountApi.requests.checkEmail("new@example.org", "email").msg)
    }

    /** M6: a forgotten password is reset with the code sent (e-mail by SMS button, phone by voice button); only the new one signs in. */
    @Test
    fun resetForgottenPassword() {
        // Signing up through the API also signs the user in, which is why the next line signs out
        // before the reset screen is used.
        assertEquals(1, AccountApi.requests.signUp(null, "old@example.org", "first123", null).state)
        WelderexAppAccountApi.quitCurrentAccount()
        resetPassword("old@example.org", R.id.send_code_button)
        assertEquals("wrong password", AccountApi.loginByAccount("old@example.org", null, "first123", "old@example.org").msg)
        assertEquals(1, AccountApi.loginByAccount("old@example.org", null, "second12", "old@example.org").state)

        // This account has no password yet, so resetting it shows that a reset can set a first
        // password.
        AccountHost.signInByPhone("13955509876") // a phone-only account, no password yet
        WelderexAppAccountApi.quitCurrentAccount()
        resetPassword("13955509876", R.id.voice_section)
        assertEquals(1, AccountApi.loginByAccount(null, "13955509876", "second12", "13955509876").state)
    }

    /**
     * Shared by both halves of the reset test; codeButton picks which of the two send controls
     * issues the code.
     */
    private fun resetPassword(account: String, codeButton: Int) {
        val a = Robolectric.buildActivity(WelderexForgetPasswordActivity::class.java).setup().get()
        type(a, R.id.accountEdit, account)
        // The log size is recorded before the click so that the wait below ends only on a newly
        // issued code. Codes left from sign-in or the earlier reset do not count.
        val sent = AccountRoutes.codeLog().size
        click(a, codeButton)
        idleUntil { AccountRoutes.codeLog().size > sent }
        // In the first step, passwordEdit takes the verification code; the new password goes into
        // other fields once the update section appears.
        type(a, R.id.passwordEdit, AccountRoutes.lastCode(account)!!)
        click(a, R.id.next_button)
        // The update section becoming visible is the only sign that the server accepted the code.
        idleUntil { a.findViewById<android.view.View>(R.id.updatePwdSection)!!.visibility == android.view.View.VISIBLE }
        type(a, R.id.newPwdEdit, "second12")
        type(a, R.id.confirmPwdEdit, "second12")
        // The same next_button now submits the new password instead of the code.
        click(a, R.id.next_button)
        idleUntil { a.isFinishing }
        // The screen hands the account back to its caller under extra_show_account.
        assertEquals(account, shadowOf(a).resultIntent.getStringExtra("extra_show_account"))
    }

    /** M8: the signed-in user binds an e-mail. */
    @Test
    fun bindEmail() {
        // Binding needs a signed-in user, so the test signs in by phone first.
        AccountHost.signInByPhone("13800000001")
        val a = Robolectric.buildActivity(WelderexBindEmailActivity::class.java).setup().get()
        type(a, R.id.emailInput, "bound@example.org")
        a.findViewById<CheckBox>(R.id.policyCheckBox)!!.isChecked = true
        click(a, R.id.submitButton)
        idleUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("bound@example.org", WelderexAppAccountApi.getLoginUserInfo()?.email)
        assertEquals("bound@example.org", AccountRoutes.account("13800000001").email)
    }

    /** M9: the signed-in user sets a nickname; a name of digits only is refused by the code's rule. */
    @Test
    fun setNickname() {
        AccountHost.signInByPhone("13800000002")
        val a = Robolectric.buildActivity(WelderexSetUserNameActivity::class.java).setup().get()
        // A name made only of digits is refused without closing the screen.
        type(a, R.id.nameInput, "12345")
        click(a, R.id.submitButton)
        idleUntil { true }
        // The refused name leaves the screen open, so the second attempt below happens on the same
        // activity.
        assertTrue(!a.isFinishing)
        type(a, R.id.nameInput, "Lena")
        click(a, R.id.submitButton)
        idleUntil { a.isFinishing }
        assertEquals("Lena", WelderexAppAccountApi.getLoginUserInfo()?.nickname)
        assertEquals("Lena", AccountRoutes.account("13800000002").nickname)
    }
}
