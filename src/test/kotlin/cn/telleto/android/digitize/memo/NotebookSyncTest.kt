package cn.telleto.android.digitize.memo

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.MemoCategoryActivity
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import standin.NotebookRoutes
import welderex.hub.AppHub
import welderex.hub.AppPreferences2
import welderex.hub.CategoryItem
import welderex.hub.MemoDatabase
import welderex.hub.MemoEntry

/** A11: the notebook syncs with a logged-in account through the stand-in sync server; rules of the merge. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NotebookSyncTest {
    private lateinit var f: NotebookFlow
    private lateinit var cloud: NotebookRoutes

    @Before
    fun start() {
        f = NotebookFlow()
        cloud = NotebookRoutes.of(f.server)
    }

    @After
    fun stop() = f.stop() // a new process: nobody signed in

    /**
     * Counts requests to the sync route so far; it shows that a press while logged out sends
     * nothing.
     */
    private fun syncs() = f.server.requests().count { it.path == "scb/sync.php" }

    /**
     * Sets an account whose auth is the uid prefixed with t; after this the category screen treats
     * the user as logged in.
     */
    private fun logIn(uid: String) = AppHub.hub.setAccountInfo(AppAccountInfo().apply { this.uid = uid; auth = "t$uid" })

    /** Opens the category screen and presses sync; returns the screen once the result is shown. */
    private fun sync(): MemoCategoryActivity {
        val a = Robolectric.buildActivity(MemoCategoryActivity::class.java).setup().get()
        // The toast record is cleared first, so the wait below sees only this sync's toast and not
        // one left by an earlier sync in the same test.
        ShadowToast.reset()
        a.findViewById<View>(R.id.syncBtn)!!.performClick()
        f.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast())
        return a
    }

    /**
     * single fails if the merge left no category of that name for the uid, or more than one.
     */
    private fun cat(uid: String, name: String): CategoryItem = MemoDatabase.getCategories(uid, false)!!.single { it.name == name }

    /**
     * A null word list from getWordsOfTable reads as an empty map.
     */
    private fun words(c: CategoryItem) = MemoDatabase.getWordsOfTable(c.tableName).orEmpty().associate { it.uwid to it.stat }

    @Test
    fun loggedInSyncSendsAndBringsWords() {
        val local = MemoUi.category("Reise")
        MemoUi.word(local, "u-morgen", "Morgen", "morning", 50)
        // Not logged in: the login prompt, no sync call.
        val out = Robolectric.buildActivity(MemoCategoryActivity::class.java).setup().get()
        out.findViewById<View>(R.id.syncBtn)!!.performClick()
        assertEquals(out.getString(R.string.login_sync_scb_tip),
            MemoUi.dialog().findViewById<TextView>(R.id.dialog_content_text)!!.text.toString())
        assertEquals(0, syncs())

        // These words exist only on the server for uid 501, one in a category the device also has
        // and one in a category it lacks.
        cloud.putWord("501", "Reise", "u-buch", 60, "Buch", "book") // another device's words
        cloud.putWord("501", "Alltag", "u-haus", 70, "Haus", "house")
        logIn("501")
        val a = sync()
        // The server now holds its own word at time 60 and the pushed local one at 50. Locally
        // both are stat 0, and Alltag came down as a whole new category.
        assertEquals(mapOf("u-buch" to 60L, "u-morgen" to 50L), cloud.words("501", "Reise"))
        assertEquals(mapOf("u-buch" to 0, "u-morgen" to 0), words(cat("501", "Reise")))
        assertEquals(mapOf("u-haus" to 0), words(cat("501", "Alltag")))
        assertNull(MemoDatabase.getWordsMissingDetail()) // the other device's words came with their details
        val list = a.findViewById<ListView>(R.id.categoryListView)!!
        assertEquals(3, list.adapter.count) // two categories and the add row
    }

    @Test
    fun laterChangeWinsAndDeletedCategoryGoes() {
        // Three server words, all at time 100, in two categories for uid 502.
        cloud.putWord("502", "Reise", "w1", 100, "Haus", "house")
        cloud.putWord("502", "Reise", "w2", 100, "Buch", "book")
        cloud.putWord("502", "Alltag", "w3", 100, "Zug", "train")
        logIn("502")
        sync()
        val reise = cat("502", "Reise")
        fun entry(uwid: String) = MemoEntry().apply { this.uwid = uwid; stat = 0; auth = "502"; categoryId = reise.categoryId }
        // The local delete happens now, so it is later than w1's server time of 100.
        MemoDatabase.deleteWords(listOf(entry("w1"), entry("w2")), reise.tableName) // both deleted here, now
        // w2 is put on the server 60 seconds ahead of the current time, so its re-add is later
        // than the local delete. w1 therefore goes and w2 stays.
        cloud.putWord("502", "Reise", "w2", System.currentTimeMillis() / 1000 + 60, "Buch", "book") // w2 added again later elsewhere
        MemoDatabase.deleteCategories(listOf(cat("502", "Alltag")))
        sync()
        assertEquals(setOf("w2"), cloud.words("502", "Reise")!!.keys)
        assertEquals(mapOf("w2" to 0), words(cat("502", "Reise")))
        // The locally deleted Alltag is gone from the server and from the local category list.
        assertNull(cloud.words("502", "Alltag"))
        assertFalse(MemoDatabase.getCategories("502", true)!!.any { it.name == "Alltag" })
    }

    @Test
    fun verificationResendsWordsTheServerLacks() {
        cloud.putWord("503", "Reise", "w1", 100, "Haus", "house")
        logIn("503")
        sync()
        val reise = cat("503", "Reise")
        // A word kept as synced (stat 0) that the server does not hold: only the periodic verification finds it.
        MemoDatabase.addWord(MemoEntry().apply { uwid = "w9"; key = "Zug"; explain = "train"; time = 200; crtTime = 200
            // Stored with stat 0, so an ordinary sync treats the word as already sent.
            stat = 0; auth = "503"; categoryId = reise.categoryId }, reise.tableName)
        sync()
        // The earlier syncs left a recent lastVerifyTime, so w9 stays unsent. Setting it to 0
        // makes the next sync verify and push w9.
        assertEquals(setOf("w1"), cloud.words("503", "Reise")!!.keys) // verified within 60 days: not sent
        AppPreferences2.getInstance().lastVerifyTime = 0
        sync()
        assertEquals(setOf("w1", "w9"), cloud.words("503", "Reise")!!.keys)
        assertEquals(mapOf("w1" to 0, "w9" to 0), words(cat("503", "Reise")))
    }
}
