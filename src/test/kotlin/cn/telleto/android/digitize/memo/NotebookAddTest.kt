/*
 * Each test starts the program at Home through a fresh NotebookFlow and stops it afterwards,
 * instead of using MemoTestBase's per-test tables. The test looks a word up and finds that the add
 * button first sends the user to make a category. It then adds words through the category-choice
 * dialog, from Home and from WordDetail, and checks the toast and MemoDatabase after each add.
 */
package cn.telleto.android.digitize.memo

import android.content.Intent
import android.view.View
import android.widget.ListView
import cn.telleto.android.digitize.activity.MemoCategoryActivity
import cn.telleto.android.digitize.activity.WordDetailActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import welderex.hub.MemoDatabase

/** A8: a word looked up on Home, and one shown in WordDetail, goes into a new notebook category. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NotebookAddTest {
    private lateinit var f: NotebookFlow

    @Before
    fun start() { f = NotebookFlow() }

    @After
    fun stop() = f.stop()

    /**
     * Drives the shared add path: the button opens a dialog listing categories and row 0 is
     * chosen, the only category here. sureBtn confirms, and idling lets the toast and the database
     * write land before the caller checks them.
     */
    private fun addThroughDialog(button: View) {
        button.performClick()
        MemoUi.clickRow(MemoUi.dialog().findViewById<ListView>(R.id.dialog_list)!!, 0)
        MemoUi.dialog().findViewById<View>(R.id.sureBtn)!!.performClick()
        MemoUi.idle()
    }

    @Test
    fun addFromHomeAndWordDetail() {
        val uwid = f.lookUp("Morgen")
        // No category yet: the category screen opens; a new category is made there.
        f.home.findViewById<View>(R.id.addToScb)!!.performClick()
        assertEquals(f.home.getString(R.string.add_catergolry_tip), ShadowToast.getTextOfLatestToast())
        val cats = f.started(f.home, MemoCategoryActivity::class.java)
        cats.findViewById<View>(R.id.addScbBtn01)!!.performClick()
        MemoUi.enter("Reise")
        // single() fails unless the category dialog stored exactly one category.
        val cat = MemoDatabase.getLocalCategories().single()

        addThroughDialog(f.home.findViewById(R.id.addToScb)!!)
        assertEquals(f.home.getString(R.string.memo_addword_success), ShadowToast.getTextOfLatestToast())
        assertTrue(MemoDatabase.containsWord(cat.tableName, uwid))
        // The second press uses the same uwid from the lookup, so the category already holds it.
        addThroughDialog(f.home.findViewById(R.id.addToScb)!!) // the same word again is refused
        assertEquals(f.home.getString(R.string.memo_addword_repeat), ShadowToast.getTextOfLatestToast())

        // WordDetail opened on a copied word adds it the same way.
        val intent = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java)
            .putExtra("FROMCOPY", true).putExtra("COPYKEY", "Haus")
        val detail = Robolectric.buildActivity(WordDetailActivity::class.java, intent).setup().get()
        // WordDetail fills wordTV after a background lookup, so the add button is used only once
        // text is shown.
        f.waitFor { detail.findViewById<android.widget.TextView>(R.id.wordTV)!!.text.isNotEmpty() }
        val haus = detail.findViewById<cn.telleto.android.digitize.view.MyImageView>(R.id.addToScb)!!
        addThroughDialog(haus)
        assertEquals(detail.getString(R.string.memo_addword_success), ShadowToast.getTextOfLatestToast())
        assertTrue(MemoDatabase.containsWord(cat.tableName, haus.wordId))
        // The count is 2, Morgen from Home and Haus from WordDetail; the refused repeat added
        // nothing.
        assertEquals(2, MemoDatabase.getLocalCategories().single().count)
    }
}
