/*
 * Exercises QuickSearch's lookup screen against the test server after Launcher has brought the app
 * to Home. The first test walks one session: Enter on an empty box, a word missing from the
 * package, typed suggestions, a tapped suggestion that loads an entry, then adding that entry to a
 * notebook category through the add dialog. The ViewFlipper's displayedChild tells which page is
 * shown, and the server's request log tells whether a search call was made. The second test
 * backdates the trial and expects the purchase prompt to lead to Home.
 */
package cn.telleto.android.digitize.lookup

import android.text.Html
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.activity.QuickSearchActivity
import cn.telleto.android.digitize.lookup.LookupUi.Companion.idle
import cn.telleto.android.digitize.memo.MemoUi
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LookupRoutes
import standin.StandInServer
import start.Launcher
import welderex.hub.AppPreferences2
import welderex.hub.MemoDatabase
import welderex.hub.SuggestItem
import welderex.hub.UrlFactory

/** QuickSearch's own copy of the lookup: empty box, "no word", suggestions, entry, add to a notebook category (A8). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class QuickSearchLookupTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = Launcher.startAtHome()
    }

    @After
    fun stop() = StandInHost.stop(server)

    @Test
    fun looksUpSuggestsAndAddsToNotebook() {
        val qs = Robolectric.buildActivity(QuickSearchActivity::class.java).setup().get()
        val ui = LookupUi(qs, server)
        val pages = qs.findViewById<ViewFlipper>(R.id.dictViewFlipper)!!

        // press only idles the looper; no call is expected, so there is nothing to wait for.
        ui.press() // empty box: nothing is asked
        ui.box.setText("Quatschwort") // not in the package: the no-result page, the "no word" message, no call
        ui.press()
        assertEquals(5, pages.displayedChild)
        assertEquals(qs.getString(R.string.home_no_word), ShadowToast.getTextOfLatestToast())
        // Zero search calls after both presses shows that neither the empty box nor the unknown
        // word reached the server.
        assertEquals(0, ui.searches())

        ui.box.setText("gu")
        idle()
        assertEquals(1, pages.displayedChild)
        val list = qs.findViewById<ListView>(R.id.suggestionListView)!!
        // The items are read straight from the adapter, group headers included, so the exact order
        // is checked.
        val words = (0 until list.adapter.count).map { (list.adapter.getItem(it) as SuggestItem).text }
        assertEquals(listOf("gut", qs.getString(R.string.suggestion_group_text4), "guten Morgen", "guten Tag"), words)
        // Position 0 is "gut", and answered waits for its search call before the page is checked.
        ui.answered("dict/search.php") { list.performItemClick(list, 0, 0) }
        assertEquals(3, pages.displayedChild)
        assertTrue(ui.shown(), ui.shown().contains("好的"))
        assertTrue(AppPreferences2.getInstance().startLine > 0) // the first search starts the trial

        ui.box.setText("") // after a lookup an emptied box goes back to the entry
        idle()
        assertEquals(3, pages.displayedChild)

        // The category's tableName is kept so the saved word can be checked in its table at the
        // end.
        val category = MemoUi.category("Alltag")
        qs.findViewById<View>(R.id.addToScb)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val categories = dialog.findViewById<ListView>(R.id.dialog_list)!!
        // This picks the first row in the dialog's category list before confirming.
        categories.performItemClick(categories, 0, 0)
        dialog.findViewById<View>(R.id.sureBtn)!!.performClick()
        assertEquals(qs.getString(R.string.memo_addword_success), ShadowToast.getTextOfLatestToast())
        assertTrue(MemoDatabase.containsWord(category.tableName, "100017"))
    }

    @Test
    fun expiredTrialOffersTheApp() {
        // The trial start is set 31 × 24 × 3600 = 2,678,400 seconds before now.
        LookupRoutes.startTrial(UrlFactory.getClientId(), System.currentTimeMillis() / 1000 - 31L * 24 * 3600)
        val qs = Robolectric.buildActivity(QuickSearchActivity::class.java).setup().get()
        LookupUi(qs, server).search("Haus") // the server answers status 3: the purchase prompt, no entry
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.dialog_content_text)!!.text.toString()
        // The expected text joins the same two strings and renders them through Html.fromHtml, so
        // markup does not affect the comparison.
        assertEquals(Html.fromHtml(qs.getString(R.string.expired_tip) + qs.getString(R.string.quick_search_word_nobuy1)).toString(), text)
        dialog.findViewById<View>(R.id.sureBtn)!!.performClick() // "open the app": Home
        val next = shadowOf(qs).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(qs.isFinishing)
    }
}
