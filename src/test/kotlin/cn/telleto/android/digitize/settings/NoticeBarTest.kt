/*
 * Checks the notice bar on the home screen across its whole life. The notice comes in through the
 * update reply. Closing the bar keeps it hidden for a day, and opening the notice shows a dialog
 * and then clears the notice. The class starts its own server per test and stops it in @After. The
 * application loads lazily, so the server is up before the app first reads its base.
 */
package cn.telleto.android.digitize.settings

import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.SettingsRoutes
import standin.StandInServer
import start.Launcher
import welderex.hub.AppPreferences2

/** A23: the update reply's notice shows in Home's bar; closing hides it for 24 hours; opening shows it and clears it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NoticeBarTest {
    /**
     * Set at the start of the test and read by stop(), so the test must reach the start call
     * before anything can fail.
     */
    private lateinit var server: StandInServer

    @After
    fun stop() = StandInHost.stop(server)

    @Test
    fun noticeShowsClosesForADayAndOpens() {
        Launcher.newProcess()
        server = StandInHost.start()
        // Stores the notice text and its link, which the update reply then carries to the app.
        SettingsRoutes.setNotice("Service pause on Sunday", "http://127.0.0.1/notice")
        Launcher().run() // consent and guide: Home, whose first resume checks for an update
        // Waits until the reply's notice has been saved, because the home screen built next reads
        // it from AppPreferences2.
        SettingsHost.idleUntil { AppPreferences2.getInstance().noticeMessage == "Service pause on Sunday" }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val bar = home.get().findViewById<View>(R.id.homeNoticeView)!!
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Service pause on Sunday", home.get().findViewById<TextView>(R.id.homeNoticeTV)!!.text.toString())

        home.get().findViewById<View>(R.id.homeNoticeColseBtn)!!.performClick()
        // Pausing and resuming makes the screen decide the bar's visibility again from the saved
        // close time.
        home.pause().resume()
        assertEquals(View.INVISIBLE, bar.visibility)
        // 25 * 3600 * 1000 = 90,000,000 ms puts the last close 25 hours back, one hour past the
        // 24-hour window, so the next resume shows the bar again.
        AppPreferences2.getInstance().setLastCloseNoticeTime(System.currentTimeMillis() - 25 * 3600 * 1000L)
        home.pause().resume()
        assertEquals(View.VISIBLE, bar.visibility)

        home.get().findViewById<View>(R.id.homeNoticeTV)!!.performClick()
        val dialog = SettingsHost.latestDialog()!!
        assertEquals("Service pause on Sunday", dialog.findViewById<TextView>(R.id.dialog_content_text)!!.text.toString())
        // A notice set with a link also shows the link line in the dialog.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.dialog_link_text)!!.visibility)
        dialog.findViewById<View>(R.id.sureBtn)!!.performClick()
        assertEquals(View.INVISIBLE, bar.visibility)
        // Confirming the dialog clears the saved notice as well as hiding the bar.
        assertNull(AppPreferences2.getInstance().noticeMessage)
    }
}
