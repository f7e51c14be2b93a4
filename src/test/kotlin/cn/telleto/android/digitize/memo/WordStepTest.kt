/*
 * Starts at Home through NotebookFlow and checks WordDetailActivity's left and right stepping. One
 * test seeds four words, two on each of two days, so the date-ordered word list has two header
 * rows. It opens the first word's detail from its row, walks right to the end and back to the
 * start, and checks the toasts at both ends. The other test opens a copied word with IS_SDK set
 * and checks the title, and that stepping does nothing.
 */
package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.MemoWordActivity
import cn.telleto.android.digitize.activity.WordDetailActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import welderex.hub.MemoEntry

/** A13: WordDetail steps through a category's words in full-entry view; a copied word opens alone. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WordStepTest {
    private lateinit var f: NotebookFlow

    @Before
    fun start() { f = NotebookFlow() }

    @After
    fun stop() = f.stop()

    private fun shown(a: WordDetailActivity) = a.findViewById<TextView>(R.id.wordTV)!!.text.toString()

    /**
     * Waits until wordTV changes, since the next entry loads in the background; a step that showed
     * the same text would time out.
     */
    private fun step(a: WordDetailActivity, button: Int) {
        val before = shown(a)
        a.findViewById<View>(button)!!.performClick()
        f.waitFor { shown(a) != before }
    }

    @Test
    fun stepsThroughCategoryAcrossDateGroups() {
        val cat = MemoUi.category("Reise")
        MemoUi.word(cat, "w1", "Baum", "tree", 100)
        MemoUi.word(cat, "w2", "Apfel", "apple", 200)
        // Times 100 and 200 fall on the first day, and 2*86400+100 and +200 two days later. That
        // gives two date groups and six rows: two headers and four words.
        MemoUi.word(cat, "w3", "Hund", "dog", 2 * 86400L + 100)
        MemoUi.word(cat, "w4", "Katze", "cat", 2 * 86400L + 200)
        val words = Robolectric.buildActivity(MemoWordActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MemoWordActivity::class.java)
                .putExtra("CATE_ID", "" + cat.categoryId).putExtra("UID", "0")).setup().get()
        val list = words.findViewById<ListView>(R.id.wordListView)!!
        // The default date order lists the words of each day under a header row; stepping crosses the headers.
        MemoUi.settle(words) { (list.adapter?.count ?: 0) == 6 }
        // keys keeps the words in display order with the headers dropped; the detail screen is
        // expected to step in that order.
        val rows = (0 until 6).map { list.adapter.getItem(it) as MemoEntry }
        val keys = rows.filter { !it.isHeader }.map { it.key }
        assertEquals(2, rows.count { it.isHeader })
        MemoUi.row(list, rows.indexOfFirst { !it.isHeader }).findViewById<View>(R.id.lookWordDetailIV)!!.performClick()
        val a = f.started(words, WordDetailActivity::class.java)
        f.waitFor { shown(a).isNotEmpty() }
        assertEquals(keys[0], shown(a))
        for (key in keys.drop(1)) { step(a, R.id.vocabularyRightBtn); assertEquals(key, shown(a)) }
        // At the last word a right press shows a toast and changes no text, so it is clicked
        // directly instead of through step, which would time out.
        a.findViewById<View>(R.id.vocabularyRightBtn)!!.performClick()
        assertEquals(a.getString(R.string.word_detail_last), ShadowToast.getTextOfLatestToast())
        for (key in keys.reversed().drop(1)) { step(a, R.id.vocabularyLeftBtn); assertEquals(key, shown(a)) }
        a.findViewById<View>(R.id.vocabularyLeftBtn)!!.performClick()
        assertEquals(a.getString(R.string.word_detail_first), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copiedWordOpensAloneAndSdkShowsAppTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java)
            .putExtra("FROMCOPY", true).putExtra("COPYKEY", "Morgen").putExtra("IS_SDK", true)
        val a = Robolectric.buildActivity(WordDetailActivity::class.java, intent).setup().get()
        f.waitFor { shown(a).isNotEmpty() }
        assertEquals("Morgen", shown(a))
        assertEquals(a.getString(R.string.app_name), a.findViewById<TextView>(R.id.centerTitle)!!.text.toString())
        // Cleared so that a toast raised while the entry loaded cannot pass the null check below.
        ShadowToast.reset()
        a.findViewById<View>(R.id.vocabularyRightBtn)!!.performClick() // no list to step through: nothing happens
        // There is no change to wait for, so the main looper is idled a fixed ten times.
        repeat(10) { f.idle() }
        assertEquals("Morgen", shown(a))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
