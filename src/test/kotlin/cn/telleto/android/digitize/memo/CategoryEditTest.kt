/*
 * Seeds two local categories through MemoUi and opens the category edit screen with an empty UID
 * and a null USERNAME. It then checks renames and a delete against what MemoDatabase stores
 * afterwards. Each step clicks a button inside a laid-out list row and answers the dialog that
 * opens. Names are read back from the database, not from the list.
 */
package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import cn.telleto.android.digitize.activity.EditCatergloryActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import welderex.hub.MemoDatabase

/** A10: categories are renamed (a name in use is refused) and deleted on the edit screen. */
@RunWith(RobolectricTestRunner::class)
class CategoryEditTest : MemoTestBase() {
    @Test
    fun renameAndDeleteCategories() {
        MemoUi.category("Alpha")
        MemoUi.category("Beta")
        val intent = Intent(RuntimeEnvironment.getApplication(), EditCatergloryActivity::class.java)
            .putExtra("UID", "").putExtra("USERNAME", null as String?)
        val a = Robolectric.buildActivity(EditCatergloryActivity::class.java, intent).setup().get()
        val list = a.findViewById<ListView>(R.id.categoryEditListView)!!
        assertEquals(2, list.adapter.count)

        MemoUi.row(list, 0).findViewById<View>(R.id.renameCategroy)!!.performClick()
        // Beta already belongs to row 1, so the stored names stay Alpha, Beta. The next rename, to
        // Gamma, replaces Alpha and keeps its position.
        MemoUi.enter("Beta")
        assertEquals(listOf("Alpha", "Beta"), names())
        MemoUi.row(list, 0).findViewById<View>(R.id.renameCategroy)!!.performClick()
        MemoUi.enter("Gamma")
        assertEquals(listOf("Gamma", "Beta"), names())

        // Deleting takes two steps: the row's button marks the row, then btn_delete and the
        // confirm dialog's sureBtn act on it. Idling lets posted work finish before the checks.
        MemoUi.row(list, 1).findViewById<View>(R.id.categoryDelte)!!.performClick()
        a.findViewById<View>(R.id.btn_delete)!!.performClick()
        MemoUi.dialog().findViewById<View>(R.id.sureBtn)!!.performClick()
        MemoUi.idle()
        assertEquals(listOf("Gamma"), names())
        assertEquals(1, list.adapter.count)
    }

    private fun names() = MemoDatabase.getLocalCategories().map { it.name }
}
