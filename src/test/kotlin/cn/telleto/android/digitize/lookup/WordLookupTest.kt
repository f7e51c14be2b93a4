/*
 * Tests lookup from Home's search box. Each test reaches Home through Launcher, builds a fresh
 * HomeActivity and counts the server's search calls to know when a lookup has been asked for.
 * search types a word and presses Enter. enter and waitFor poll until the count grows, then keep
 * the main looper running so the answer can be shown. The tests cover the first search starting a
 * 30-day trial, tapping a word inside an entry, suggestions while typing, a word missing from the
 * package, and the history list with reuse and delete.
 */
package cn.telleto.android.digitize.lookup

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.lookup.LookupUi.Companion.texts
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import start.Launcher
import welderex.hub.AppPreferences2
import welderex.hub.HistoryItem
import welderex.hub.HistoryStore
import welderex.hub.SuggestItem
import java.time.Duration

/** A2, A3, A5: lookup from Home's search box through the package, the search call and the entry view; history. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WordLookupTest {
    private lateinit var server: StandInServer
    private lateinit var home: HomeActivity

    @Before
    fun home() {
        server = Launcher.startAtHome() // consent and guide: Home
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    @After
    fun stop() = StandInHost.stop(server)

    private fun box() = home.findViewById<EditText>(R.id.searchText)!!

    /**
     * Only calls on dict/search.php are counted, so calls on other paths do not end a wait.
     */
    private fun searches() = server.requests().count { it.path == "dict/search.php" }

    private fun search(word: String) {
        box().setText(word)
        enter()
    }

    private fun enter() {
        // The count is taken before the key event, so the wait reacts only to the call this press
        // makes.
        val before = searches()
        box().dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER))
        // idle() always returns true, so it only adds one looper step once the new call has been
        // seen.
        waitFor { searches() > before && idle() }
    }

    private fun idle(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }

    private fun waitFor(cond: () -> Boolean) {
        // This polls up to 100 times, each round running 100 ms of looper time and sleeping 30 ms.
        // Once cond holds, 20 more rounds let the parsed answer be rendered. If cond never holds,
        // it returns after the last round and the assertions that follow report the failure.
        repeat(100) { if (cond()) { repeat(20) { idle(); Thread.sleep(20) }; return }; idle(); Thread.sleep(30) }
    }

    @Test
    fun knownWordShowsEntryAndStartsTrial() {
        // A startLine of 0 means no trial has started before the first search.
        assertEquals(0L, AppPreferences2.getInstance().startLine)
        search("Morgen")
        val shown = texts(home.window.decorView).joinToString("\n")
        assertTrue(shown, shown.contains("Morgen"))
        assertTrue(shown, shown.contains("早晨"))
        assertTrue(shown, shown.contains("guten Morgen"))
        val start = AppPreferences2.getInstance().startLine
        assertTrue(start > 0)
        // The deadline is start + 30 × 24 × 60 × 60 × 1000 = start + 2,592,000,000 ms, which is 30
        // days later in milliseconds.
        assertEquals(start + 30L * 24 * 60 * 60 * 1000, AppPreferences2.getInstance().deadLine)
    }

    @Test
    fun wordTappedInEntryIsLookedUp() {
        search("晚上")
        val before = searches()
        // content returns the first shown ContentTextView whose text starts with "Abend"; tapping
        // it starts a new lookup of that word.
        LookupUi.content(home.window.decorView, "Abend")!!.performClick()
        waitFor { searches() > before && idle() }
        assertEquals("Abend", box().text.toString())
        val shown = texts(home.window.decorView).joinToString("\n")
        assertTrue(shown, shown.contains("傍晚"))
    }

    @Test
    fun suggestionsWhileTyping() {
        box().setText("gu")
        idle()
        val list = home.findViewById<ListView>(R.id.suggestionListView)!!
        val words = (0 until list.adapter.count).map { (list.adapter.getItem(it) as SuggestItem).text }
        // containsAll rather than equality, so headers or extra suggestions between the words do
        // not fail this check.
        assertTrue(words.toString(), words.containsAll(listOf("gut", "guten Morgen", "guten Tag")))
    }

    @Test
    fun wordNotInPackageShowsNoWord() {
        box().setText("Quatschwort")
        enter()
        assertEquals(home.getString(R.string.home_no_word), ShadowToast.getTextOfLatestToast())
        // No search call at all: the word was rejected before any request was made.
        assertFalse(server.requests().any { it.path == "dict/search.php" })
    }

    @Test
    fun historyListsReusesAndDeletes() {
        HistoryStore.clear() // the hub database outlives a test (same JVM)
        search("Haus")
        search("Buch")
        val words = HistoryStore.getAll().map { it.word }
        // The history store returns the newest lookup first.
        assertEquals(listOf("Buch", "Haus"), words)
        box().setText("")
        idle()
        home.findViewById<View>(R.id.homeHistoryBtn)!!.performClick()
        idle()
        val list = home.findViewById<ListView>(R.id.historyListView)!!
        assertEquals(listOf("Buch", "Haus"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as HistoryItem).word })
        // getView with a null convertView inflates a fresh row for position 1 ("Haus"). Its delete
        // icon must update both the store and the list's adapter.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.deleteSingleIV)!!.performClick() // "Haus"
        assertEquals(listOf("Buch"), HistoryStore.getAll().map { it.word })
        assertEquals(listOf("Buch"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as HistoryItem).word })
        val before = searches()
        // After the delete, position 0 is "Buch", and tapping it fills the box and searches again.
        list.performItemClick(list, 0, 0) // reuse: looks "Buch" up again
        waitFor { searches() > before && idle() }
        assertEquals("Buch", box().text.toString())
    }
}
