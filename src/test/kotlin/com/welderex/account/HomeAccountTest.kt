/*
 * Starts the program at Home through Launcher.startAtHome and checks how Home shows the account.
 * The signed-in nickname opens the user centre, logout from Settings brings back Home's login
 * button, a short numeric username is masked, and a saved buyer name is shown. Each test gets its
 * own server from startAtHome, and the @After step stops it through StandInHost.stop. A new
 * HomeActivity is built whenever the sign-in state changes, because each build reads the state as
 * it is at that moment.
 */
package com.welderex.account

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.wys_modern_german.R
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AccountRoutes
import standin.StandInServer
import start.Launcher
import welderex.hub.AccountApi

/** A20 + M11: from the program's start, the signed-in user's nickname on Home opens the user centre, logout from Settings, Home's login button. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeAccountTest {
    /**
     * Holds the server handle that startAtHome returns, kept only so that stop() can shut it down.
     */
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
    }

    @After
    fun stop() = StandInHost.stop(server)

    @Test
    fun nicknameOnHomeThenLogoutFromSettings() {
        AccountHost.signInByPhone("13800000003")
        // Only the nickname is passed, and the other nine parameters are null. State 1 means the
        // server accepted the change.
        assertEquals(1, AccountApi.updateNickName("Mia", null, null, null, null, null, null, null, null, null).state)
        // Home is built after the rename, so the name it reads is already "Mia".
        var home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Mia", home.findViewById<TextView>(R.id.homeUserNameTV)!!.text.toString())
        // While signed in, the login button is hidden and the nickname takes its place.
        assertEquals(View.GONE, home.findViewById<View>(R.id.homeLoginBtn)!!.visibility)
        home.findViewById<View>(R.id.homeUserNameTV)!!.performClick() // signed in: the user centre (account and security)
        assertEquals("com.welderex.account.ui.WelderexUserInfoActivity", shadowOf(home).nextStartedActivity.component!!.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.logout)!!.performClick()
        // Logout takes effect right after the click, with no looper idling in between.
        assertFalse(WelderexAppAccountApi.isLogin())

        // A freshly built Home reads the signed-out state, so its login button shows again.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val login = home.findViewById<View>(R.id.homeLoginBtn)!!
        assertEquals(View.VISIBLE, login.visibility)
        login.performClick()
        assertEquals("com.welderex.account.ui.WelderexSignOnActivity", shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun shortNumericUsernameOnHome() {
        AccountHost.signInByPhone("13800000004")
        // Only the server record changes here; fetchUserInfo on the next line copies it into the
        // signed-in user before Home reads it.
        AccountRoutes.account("13800000004")!!.username = "100123" // the server names the account by a short number
        assertEquals(1, AccountApi.fetchUserInfo().state)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Worked case: the six-digit username "100123" is shown as "100****", keeping the first
        // three digits.
        assertEquals("100****", home.findViewById<TextView>(R.id.homeUserNameTV)!!.text.toString())
    }

    @Test
    fun earlierBuyerWithShortNameOnHome() {
        // commit() writes the name synchronously, so the restart below already finds it.
        RuntimeEnvironment.getApplication().getSharedPreferences("wys_dccd", Context.MODE_PRIVATE).edit()
            .putString("buy_user_name", "Li").commit() // kept from an earlier sign-in
        // A new process followed by Launcher().run repeats the program's start, which reads the
        // saved name.
        Launcher.newProcess() // the program starts again and reads it
        Launcher().run()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Even a two-letter name "Li" is shown as "(Li...)" after the login_buyed text.
        assertEquals(home.getString(R.string.login_buyed) + "(Li...)", home.findViewById<TextView>(R.id.trade_now)!!.text.toString())
    }
}
