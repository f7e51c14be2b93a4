/*
 * Follows the quick-search notification end to end. Turning on the switch in Settings posts a
 * notification, and its content intent is read back from the shadow PendingIntent and used to
 * start QuickSearch. A word is then looked up there. Two Back presses step from the entry to the
 * first page and then close the screen.
 */
package cn.telleto.android.digitize.lookup

import android.app.NotificationManager
import android.content.Context
import android.view.KeyEvent
import android.widget.ViewFlipper
import cn.telleto.android.digitize.activity.QuickSearchActivity
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.setting.SlipButton
import cn.telleto.android.digitize.setting.ViewSettingItemComplex
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandInServer
import start.Launcher

/** A15: the status-bar entry that Settings' switch posts opens QuickSearch, which looks words up; Back leaves it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class QuickSearchNotificationTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
    }

    @After
    fun stop() = StandInHost.stop(server)

    @Test
    fun notificationOpensQuickSearch() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The notification row is a compound view, and its only SlipButton child is the switch.
        // single() fails if there is none or more than one.
        val row = settings.findViewById<ViewSettingItemComplex>(R.id.setting_notification)!!
        (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<SlipButton>().single().performClick()
        val manager = settings.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // allNotifications.single() expects exactly one posted notification. savedIntent is the
        // Intent wrapped inside its PendingIntent.
        val opened = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(QuickSearchActivity::class.java.name, opened.component!!.className)

        // Passing the saved intent starts QuickSearch the same way the notification tap would.
        val qs = Robolectric.buildActivity(QuickSearchActivity::class.java, opened).setup().get()
        val ui = LookupUi(qs, server)
        ui.search("Haus")
        assertTrue(ui.shown(), ui.shown().contains("房子"))
        val pages = qs.findViewById<ViewFlipper>(R.id.dictViewFlipper)!!
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // onKeyDown is called directly, and the same Back event is reused for both presses.
        qs.onKeyDown(KeyEvent.KEYCODE_BACK, back) // entry -> quick-search home page
        assertEquals(0, pages.displayedChild)
        qs.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(qs.isFinishing)
    }
}
