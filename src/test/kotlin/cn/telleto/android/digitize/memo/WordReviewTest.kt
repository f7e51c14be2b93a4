/*
 * Seeds one category with three words at different creation times and opens its word screen. It
 * exercises the sort orders, the familiarity and bookmark panel, reopening, the meaning toggle and
 * search. Rows are read from MemoWordAdapter's data, which can hold header rows; pos returns
 * indexes into that data, so they match list positions. Sorting clicks options in the private
 * filterPopup, reached by reflection, and each check waits for the screen's background query to
 * install a new list.
 */
package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import cn.telleto.android.digitize.activity.MemoWordActivity
import cn.telleto.android.digitize.memo.CategoryImageView
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import welderex.hub.CategoryItem
import welderex.hub.MemoEntry
import welderex.hub.MemoWordAdapter

/** A12: a category's words sort by each order, take a familiarity and a bookmark that survive reopening, filter by search, hide meanings. */
@RunWith(RobolectricTestRunner::class)
class WordReviewTest : MemoTestBase() {
    /**
     * Set by the test before open is called; open puts its id into the intent.
     */
    private lateinit var cat: CategoryItem

    private fun open(): MemoWordActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MemoWordActivity::class.java)
            .putExtra("CATE_ID", "" + cat.categoryId).putExtra("UID", "0")
        val a = Robolectric.buildActivity(MemoWordActivity::class.java, intent).setup().get()
        // A count above zero means the background query has filled the adapter.
        MemoUi.settle(a) { adapter(a).count > 0 }
        return a
    }

    private fun list(a: MemoWordActivity) = a.findViewById<ListView>(R.id.wordListView)!!
    private fun adapter(a: MemoWordActivity) = list(a).adapter as MemoWordAdapter
    /**
     * Header rows are dropped, so only the words remain, in display order.
     */
    private fun keys(a: MemoWordActivity) = adapter(a).data.filter { !it.isHeader }.map { it.key }
    private fun pos(a: MemoWordActivity, key: String) = adapter(a).data.indexOfFirst { !it.isHeader && it.key == key }

    private fun sort(a: MemoWordActivity, id: Int) {
        a.findViewById<View>(R.id.memoExpandBtn)!!.performClick()
        // filterPopup is private, so reflection reaches its content view to click a sort option.
        val f = MemoWordActivity::class.java.getDeclaredField("filterPopup").apply { isAccessible = true }
        val old = adapter(a).data
        (f.get(a) as PopupWindow).contentView.findViewById<View>(id)!!.performClick()
        // The wait compares the data by identity with the old list, because the new order can
        // equal the old one. A new list object shows that the new query has landed.
        MemoUi.settle(a) { adapter(a).data !== old && adapter(a).count > 0 && !a.isFinishing } // the new query's list
    }

    @Test
    fun reviewWords() {
        cat = MemoUi.category("Woerter")
        MemoUi.word(cat, "w1", "Haus", "house", 300)
        MemoUi.word(cat, "w2", "Apfel", "apple; Apfelbaum = apple tree", 100)
        MemoUi.word(cat, "w3", "Zug", "train", 200)
        var a = open()
        // Creation times 300, 200 and 100 give Haus, Zug, Apfel newest first; YTOJ reverses this.
        assertEquals(listOf("Haus", "Zug", "Apfel"), keys(a)) // newest first
        sort(a, R.id.sortByDate_YTOJ); assertEquals(listOf("Apfel", "Zug", "Haus"), keys(a))
        sort(a, R.id.sortByLetter_ATOZ); assertEquals(listOf("Apfel", "Haus", "Zug"), keys(a))
        sort(a, R.id.sortByLetter_ZTOA); assertEquals(listOf("Zug", "Haus", "Apfel"), keys(a))

        // Familiarity 3 for Zug through the row's icon and the panel.
        MemoUi.row(list(a), pos(a, "Zug")).findViewById<View>(R.id.familiarIV)!!.performClick()
        a.findViewById<View>(R.id.familiarBtn03)!!.performClick()
        // Zug is the only word at level 3, so it leads BTOS and ends STOB. Random order is checked
        // only as a set.
        sort(a, R.id.sortByFamiliar_BTOS); assertEquals("Zug", keys(a).first())
        sort(a, R.id.sortByFamiliar_STOB); assertEquals("Zug", keys(a).last())
        sort(a, R.id.sortByRandom); assertEquals(setOf("Apfel", "Haus", "Zug"), keys(a).toSet())

        // Bookmark Haus under A-Z.
        sort(a, R.id.sortByLetter_ATOZ)
        val hausPos = pos(a, "Haus")
        MemoUi.row(list(a), hausPos).findViewById<View>(R.id.familiarIV)!!.performClick()
        a.findViewById<View>(R.id.markBtn)!!.performClick()
        assertEquals(View.VISIBLE, MemoUi.row(list(a), hausPos).findViewById<View>(R.id.markIV)!!.visibility)

        // Reopened: A-Z order, the bookmark and the familiarity are kept.
        a.finish()
        a = open()
        assertEquals(listOf("Apfel", "Haus", "Zug"), keys(a))
        // hausPos is reused because A-Z order is kept on reopening, so Haus is at the same
        // position.
        assertEquals(View.VISIBLE, MemoUi.row(list(a), hausPos).findViewById<View>(R.id.markIV)!!.visibility)
        assertEquals(3, (adapter(a).data.first { it.key == "Zug" } as MemoEntry).level)
        // The row's familiarity icon carries the level in its categoryId, 3 for Zug.
        assertEquals(3, MemoUi.row(list(a), pos(a, "Zug")).findViewById<CategoryImageView>(R.id.familiarIV)!!.categoryId)

        // Hide and show meanings.
        val explain = { MemoUi.row(list(a), pos(a, "Apfel")).findViewById<View>(R.id.memoExplainTV)!!.visibility }
        assertEquals(View.VISIBLE, explain())
        assertEquals("apple; Apfelbaum = apple tree", // whole, with its equals sign
            MemoUi.row(list(a), pos(a, "Apfel")).findViewById<TextView>(R.id.memoExplainTV)!!.text.toString())
        a.findViewById<View>(R.id.memoShowPhraseBtn)!!.performClick()
        assertEquals(View.GONE, explain())
        a.findViewById<View>(R.id.memoShowPhraseBtn)!!.performClick()
        assertEquals(View.VISIBLE, explain())

        // Search, then cancel back to the full list.
        a.findViewById<View>(R.id.memoSearchBtn)!!.performClick()
        // Of the three entries, only Apfel's holds ap, so one row remains.
        a.findViewById<EditText>(R.id.searchText)!!.setText("ap")
        MemoUi.idle()
        assertEquals(listOf("Apfel"), keys(a))
        a.findViewById<View>(R.id.memoSearchCancelBtn)!!.performClick()
        MemoUi.idle()
        assertEquals(listOf("Apfel", "Haus", "Zug"), keys(a))
    }
}
