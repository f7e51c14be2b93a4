/*
 * Checks voice input on QuickSearch. The voice button must start the speech recognizer for a
 * result with request code 0. The test then feeds a result back through the shadow activity. Two
 * candidates make the screen show a choice dialog. Choosing one puts it in the search box and
 * triggers a search, which the test detects from the server's search count.
 */
package cn.telleto.android.digitize.lookup

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import cn.telleto.android.digitize.activity.QuickSearchActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import start.Launcher

/** A4: QuickSearch's voice button asks the system recognizer; its answer comes back through onActivityResult. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class VoiceLookupTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
    }

    @After
    fun stop() = StandInHost.stop(server)

    @Test
    fun recognizedWordIsLookedUp() {
        val qs = Robolectric.buildActivity(QuickSearchActivity::class.java).setup().get()
        val ui = LookupUi(qs, server)
        qs.findViewById<View>(R.id.homeVoiceBtn)!!.performClick()
        // nextStartedActivityForResult carries both the started intent and its request code.
        val asked = shadowOf(qs).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        assertEquals(0, asked.requestCode)

        // the recognizer's candidates, as the host hands them back
        shadowOf(qs).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Morgan", "Morgen")))
        // The candidates are expected in a list dialog, in the order the recognizer returned them.
        val choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Morgan", "Morgen"), choices.items.map { it.toString() })
        // The count is taken before the click, so waitFor passes only once the chosen candidate
        // has caused a new search.
        val before = ui.searches()
        // Index 1 is the second candidate, "Morgen".
        choices.clickOnItem(1)
        waitFor { ui.searches() > before }
        assertEquals("Morgen", ui.box.text.toString())
        assertTrue(ui.shown(), ui.shown().contains("早晨"))
    }
}
