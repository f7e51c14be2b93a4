/*
 * Checks a phrase block inside a looked-up entry on Home. Each test reaches Home with Launcher,
 * searches a word whose entry holds phrases, finds the phrase view by its tag and watches its
 * content and retry views. LookupRoutes.withhold makes the server drop answers for a word: the
 * tests switch it on to force a failed load and off again to let the retry succeed. The second
 * test lets a newer lookup drop the phrase's load and expects a retry when the entry returns.
 */
package cn.telleto.android.digitize.lookup

import android.view.View
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.lookup.LookupUi.Companion.texts
import cn.telleto.android.digitize.view.PhraseView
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
import standin.LookupRoutes
import standin.StandInServer
import start.Launcher

/** A6: a phrase inside an entry loads its own entry when first opened; a failed load offers a retry. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PhraseExpandTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
    }

    @After
    fun stop() {
        // Both withhold flags are cleared in @After, so a test that fails before its own reset
        // does not leave them on for later tests.
        LookupRoutes.withhold("早上好", false)
        LookupRoutes.withhold("Buch", false)
        StandInHost.stop(server)
    }

    @Test
    fun phraseLoadsFailsAndRetries() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val ui = LookupUi(home, server)
        ui.search("早晨") // a Chinese word: word groups with phrases
        assertTrue(ui.shown(), ui.shown().contains("Morgen"))
        val phrase = home.window.decorView.findViewWithTag<PhraseView>("phrase:早上好")!!
        val content = phrase.findViewById<View>(R.id.phraseItemContentView)!!
        val retry = phrase.findViewById<View>(R.id.reLoadView)!!

        LookupRoutes.withhold("早上好", true) // the server has no answer this time
        // answered waits until the server has logged one more search call, so the assertions below
        // see the handled failure.
        ui.answered("dict/search.php") { phrase.findViewById<View>(R.id.phraseItemTitleView)!!.performClick() }
        // The content area opens even though its load failed, and the retry view is shown inside
        // it.
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(View.VISIBLE, retry.visibility)

        LookupRoutes.withhold("早上好", false)
        ui.answered("dict/search.php") { retry.performClick() }
        // After a successful retry the retry view is gone and the phrase's own entry text is
        // shown.
        assertEquals(View.GONE, retry.visibility)
        assertTrue(texts(content).toString(), texts(content).contains("guten Morgen"))

        phrase.findViewById<View>(R.id.phraseItemTitleView)!!.performClick() // collapses without asking again
        assertEquals(View.GONE, content.visibility)
    }

    @Test
    fun phraseDroppedByAnotherLookupLoadsAgain() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val ui = LookupUi(home, server)
        ui.search("早晨")
        val phrase = home.window.decorView.findViewWithTag<PhraseView>("phrase:早上好")!!
        val content = phrase.findViewById<View>(R.id.phraseItemContentView)!!
        val retry = phrase.findViewById<View>(R.id.reLoadView)!!

        phrase.findViewById<View>(R.id.phraseItemTitleView)!!.performClick() // the phrase starts loading
        LookupRoutes.withhold("Buch", true) // the server knows no "Buch" this time
        ui.search("Buch") // the new lookup drops the phrase's and finds nothing
        ui.box.setText("") // back to the entry
        // The load dropped by the newer lookup is shown as failed, with the retry offered.
        assertEquals(View.VISIBLE, retry.visibility)

        ui.answered("dict/search.php") { retry.performClick() }
        assertTrue(texts(content).toString(), texts(content).contains("guten Morgen"))
    }
}
