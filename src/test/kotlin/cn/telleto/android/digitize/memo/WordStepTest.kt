package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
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

    private fun step(a: WordDetailActivity, button: Int) {
        val before = shown(a)
        a.findViewById<View>(button)!!.performClick()
        f.waitFor { shown(a) != before }
    }

    @Test
    fun stepsThroughCategory() {
        val cat = MemoUi.category("Reise")
        MemoUi.word(cat, "w1", "Buch", "book", 100)
        MemoUi.word(cat, "w2", "Morgen", "morning", 200)
        MemoUi.word(cat, "w3", "Haus", "house", 300)
        val words = Robolectric.buildActivity(MemoWordActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MemoWordActivity::class.java)
                .putExtra("CATE_ID", "" + cat.categoryId).putExtra("UID", "0")).setup().get()
        val list = words.findViewById<ListView>(R.id.wordListView)!!
        // The random order lists the words without group headers (headers stop the stepping: see the report).
        words.findViewById<View>(R.id.memoExpandBtn)!!.performClick()
        (MemoWordActivity::class.java.getDeclaredField("filterPopup").apply { isAccessible = true }.get(words) as PopupWindow)
            .contentView.findViewById<View>(R.id.sortByRandom)!!.performClick()
        MemoUi.settle(words) { (list.adapter?.count ?: 0) == 3 }
        val keys = (0 until 3).map { (list.adapter.getItem(it) as MemoEntry).key }
        MemoUi.row(list, 0).findViewById<View>(R.id.lookWordDetailIV)!!.performClick()
        val a = f.started(words, WordDetailActivity::class.java)
        f.waitFor { shown(a).isNotEmpty() }
        assertEquals(keys[0], shown(a))
        step(a, R.id.vocabularyRightBtn); assertEquals(keys[1], shown(a))
        step(a, R.id.vocabularyRightBtn); assertEquals(keys[2], shown(a))
        a.findViewById<View>(R.id.vocabularyRightBtn)!!.performClick()
        assertEquals(a.getString(R.string.word_detail_last), ShadowToast.getTextOfLatestToast())
        step(a, R.id.vocabularyLeftBtn); assertEquals(keys[1], shown(a))
        step(a, R.id.vocabularyLeftBtn); assertEquals(keys[0], shown(a))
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
        ShadowToast.reset()
        a.findViewById<View>(R.id.vocabularyRightBtn)!!.performClick() // no list to step through: nothing happens
        repeat(10) { f.idle() }
        assertEquals("Morgen", shown(a))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
