package cn.telleto.android.digitize.memo

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.MemoCategoryActivity
import cn.telleto.android.digitize.activity.MemoWordActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import welderex.hub.MemoDatabase

/** A9: the category list starts empty, creates categories through its dialog (a duplicate name is refused) and opens one. */
@RunWith(RobolectricTestRunner::class)
class CategoryListTest : MemoTestBase() {

    @Test
    fun createListAndOpenCategories() {
        val a = Robolectric.buildActivity(MemoCategoryActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.noCategoryView)!!.visibility)

        a.findViewById<View>(R.id.addScbBtn01)!!.performClick()
        MemoUi.enter("Reise")
        val list = a.findViewById<ListView>(R.id.categoryListView)!!
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter.count) // the category and the add row
        assertEquals("Reise", MemoUi.row(list, 0).findViewById<TextView>(R.id.categoryNameTV)!!.text.toString())

        // The add row's button opens the dialog again; the same name is refused and the dialog stays.
        MemoUi.row(list, 1).findViewById<View>(R.id.addScbBtn02)!!.performClick()
        MemoUi.enter("Reise")
        assertEquals(true, MemoUi.dialog().isShowing)
        assertEquals(1, MemoDatabase.getLocalCategories().count { it.name == "Reise" })
        MemoUi.dialog().findViewById<View>(R.id.cancelBtn)!!.performClick()

        // An empty category does not open; with a word it opens MemoWordActivity.
        MemoUi.clickRow(list, 0)
        assertEquals(null, shadowOf(a).nextStartedActivity)
        val cat = MemoDatabase.getLocalCategories().first()
        MemoUi.word(cat, "w1", "Haus", "house", 100)
        Robolectric.buildActivity(MemoCategoryActivity::class.java).setup().get().let { b ->
            val l = b.findViewById<ListView>(R.id.categoryListView)!!
            MemoUi.clickRow(l, 0)
            val next = shadowOf(b).nextStartedActivity
            assertEquals(MemoWordActivity::class.java.name, next.component!!.className)
            assertEquals("" + cat.categoryId, next.getStringExtra("CATE_ID"))
            assertEquals("0", next.getStringExtra("UID"))
        }
    }
}
