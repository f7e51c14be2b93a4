package cn.telleto.android.digitize.purchase

import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.activity.AccountManagerActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** A19: the account-status screen of a logged-in account that bought nothing says "not bought" and offers to buy. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountStatusTest {
    /**
     * Each test gets its own server from PurchaseHost.start, which the activity built in that test
     * talks to.
     */
    @Before fun start() = PurchaseHost.start()
    @After fun stop() = PurchaseHost.stop()

    @Test
    fun loggedInAccountShowsNotBought() {
        // Only the account info is saved, and no order is placed, so the screen must report
        // nothing bought.
        PurchaseHost.logIn("1001")
        val screen = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        assertEquals(screen.getString(R.string.login_not_buy), screen.findViewById<TextView>(R.id.buy_state)!!.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.to_buy)!!.visibility)
        // The logged-in case stays open; the guest case below checks the opposite.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun guestWithoutLicenceHasNoStatusToShow() {
        val screen = Robolectric.buildActivity(AccountManagerActivity::class.java).setup().get()
        // Without logIn, setup alone makes the activity finish, and that is the only thing
        // checked.
        assertTrue(screen.isFinishing)
    }
}
