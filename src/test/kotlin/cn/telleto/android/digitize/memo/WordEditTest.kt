/*
 * Seeds two local categories and three words in the source one, then reaches the word edit screen
 * as a user does. MemoWordActivity's right_btn starts EditWordActivity, and that started intent is
 * built as the next screen. On the edit screen, a row's button selects a word and a toolbar button
 * acts on the selection: a move through a category-choice dialog, or a delete through a confirm
 * dialog. Results are checked in the tables with containsWord and in the edit list.
 */
package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import cn.telleto.android.digitize.activity.EditWordActivity
import cn.telleto.android.digitize.activity.MemoWordActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import welderex.hub.MemoDatabase
import welderex.hub.MemoWordAdapter

/** A14: words are moved to another category and deleted on the word edit screen. */
@RunWith(RobolectricTestRunner::class)
class WordEditTest : MemoTestBase() {
    @Test
    fun moveAndDeleteWords() {
        val from = MemoUi.category("Quelle")
        val to = MemoUi.category("Ziel")
        MemoUi.word(from, "w1", "Apfel", "apple", 100)
        MemoUi.word(from, "w2", "Birne", "pear", 200)
        MemoUi.word(from, "w3", "Kirsche", "cherry", 300)

        // The word screen's edit button opens EditWordActivity with the category's filter.
        val wi = Intent(RuntimeEnvironment.getApplication(), MemoWordActivity::class.java)
            .putExtra("CATE_ID", "" + from.categoryId).putExtra("UID", "0")
        val w = Robolectric.buildActivity(MemoWordActivity::class.java, wi).setup().get()
        // The word list loads in the background, so settle polls until the adapter has rows before
        // the edit button is pressed.
        MemoUi.settle(w) { (w.findViewById<ListView>(R.id.wordListView)!!.adapter as MemoWordAdapter).count > 0 }
        w.findViewById<View>(R.id.right_btn)!!.performClick()
        val ei = shadowOf(w).nextStartedActivity
        assertEquals(EditWordActivity::class.java.name, ei.component!!.className)

        val a = Robolectric.buildActivity(EditWordActivity::class.java, ei).setup().get()
        val list = a.findViewById<ListView>(R.id.wordEditListView)!!
        assertEquals(3, list.adapter.count)
        // Read again on each call because the adapter's rows change after a move or a delete; at
        // therefore gives a word's current position.
        val keys = { (0 until list.adapter.count).map { (list.adapter.getItem(it) as welderex.hub.MemoEntry).key } }
        val at = { k: String -> keys().indexOf(k) }

        // Move Birne to Ziel.
        MemoUi.row(list, at("Birne")).findViewById<View>(R.id.wordDelte)!!.performClick()
        a.findViewById<View>(R.id.btn_recaterlory)!!.performClick()
        val d = MemoUi.dialog()
        // The dialog's first row is chosen; the checks below expect the word to land in Ziel.
        MemoUi.clickRow(d.findViewById<ListView>(R.id.dialog_list)!!, 0)
        d.findViewById<View>(R.id.sureBtn)!!.performClick()
        MemoUi.idle()
        assertFalse(MemoDatabase.containsWord(from.tableName, "w2"))
        assertTrue(MemoDatabase.containsWord(to.tableName, "w2"))
        // Sorted, so the check does not depend on the row order after the move.
        assertEquals(listOf("Apfel", "Kirsche"), keys().sorted())

        // Delete Apfel.
        MemoUi.row(list, at("Apfel")).findViewById<View>(R.id.wordDelte)!!.performClick()
        a.findViewById<View>(R.id.btn_delete)!!.performClick()
        MemoUi.dialog().findViewById<View>(R.id.sureBtn)!!.performClick()
        MemoUi.idle()
        assertFalse(MemoDatabase.containsWord(from.tableName, "w1"))
        assertEquals(listOf("Kirsche"), keys())
        // Counts follow the move and the delete: Quelle keeps only Kirsche and Ziel holds Birne.
        val counts = MemoDatabase.getLocalCategories().associate { it.name to it.count }
        assertEquals(mapOf("Quelle" to 1, "Ziel" to 1), counts)
    }
}
