package cn.telleto.android.digitize.lookup

import android.view.View
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.lookup.LookupUi.Companion.waitFor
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import start.Launcher
import welderex.hub.AppPreferences2

/** A7: a word's (or an example's) sound is fetched from the audio server, kept, played; an unpaid user hears 3 different sounds a day. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PronunciationTest {
    private lateinit var server: StandInServer
    private lateinit var home: HomeActivity
    private lateinit var ui: LookupUi

    @Before
    fun start() {
        server = Launcher.startAtHome()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) } // the host's decoder
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ui = LookupUi(home, server)
    }

    @After
    fun stop() = StandInHost.stop(server)

    private fun sounds() = server.requests().filter { it.label == "audio" }.map { it.path + "?t=" + it.query["t"] }

    private fun hear(word: String) {
        ui.search(word)
        val before = sounds().size
        home.findViewById<View>(R.id.soundIV)!!.performClick()
        waitFor { sounds().size > before || ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun soundsPlayWithinTheDayLimit() {
        hear("Morgen")
        assertEquals(listOf("Morgen_100031.mp3?t=100031"), sounds())
        assertTrue(AppPreferences2.getInstance().searchWordTime.endsWith(":Morgen_100031")) // played to its end
        hear("Morgen") // again: from the kept file, no call
        hear("Abend")
        LookupUi.content(home.window.decorView, "am Abend")!!.performClick() // an example: the same path and count
        waitFor { sounds().size == 3 }
        assertEquals("am Abend 在晚上_100001_d.mp3?t=100001", sounds()[2])
        assertTrue(AppPreferences2.getInstance().searchWordTime.endsWith(",am Abend 在晚上_100001_d")) // counted like a word
        hear("Buch") // a fourth sound today: refused without a call
        assertEquals(3, sounds().size)
        assertEquals(home.getString(R.string.sound_limit_tip), ShadowToast.getTextOfLatestToast())
    }
}
