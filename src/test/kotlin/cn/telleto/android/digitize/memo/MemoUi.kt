package cn.telleto.android.digitize.memo

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import cn.telleto.android.digitize.wys_modern_german.R
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import welderex.hub.AppPreferences2
import welderex.hub.CategoryItem
import welderex.hub.MemoDatabase
import welderex.hub.MemoEntry

/** Test helpers for the notebook screens: seed scb.db through MemoDatabase and drive list rows and dialogs. */
object MemoUi {
    /** Creates a local (logged-out, uid "0") category through MemoDatabase and returns it as stored. */
    fun category(name: String): CategoryItem {
        val id = AppPreferences2.getInstance().defaultIdForCreate
        val item = CategoryItem().apply {
            categoryId = id; this.name = name; auth = "0"; version = "0"; stat = 1; tableName = "scb$name"
        }
        check(MemoDatabase.insertCategory(item))
        AppPreferences2.getInstance().defaultIdForCreate = id - 1
        return MemoDatabase.getLocalCategories().first { it.name == name }
    }

    fun word(cat: CategoryItem, uwid: String, key: String, explain: String, crt: Long) {
        val e = MemoEntry().apply {
            this.uwid = uwid; this.key = key; pron = "p"; sound = ""; this.explain = explain
            time = crt; crtTime = crt; stat = 1; auth = cat.auth; categoryId = cat.categoryId
        }
        check(MemoDatabase.addWord(e, cat.tableName))
    }

    /** Lays the list out so its rows exist as child views; returns the row at a position. */
    fun row(list: ListView, position: Int): View {
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.getChildAt(position - list.firstVisiblePosition)!!
    }

    fun clickRow(list: ListView, position: Int) {
        list.performItemClick(row(list, position), position, position.toLong())
        idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Types into the latest edit-text dialog and presses its OK button. */
    fun enter(text: String) {
        val d = dialog()
        d.findViewById<EditText>(R.id.dialog_content_edittext)!!.setText(text)
        d.findViewById<View>(R.id.sureBtn)!!.performClick()
        idle()
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Waits for a screen's background query to reach the main thread. */
    fun settle(a: Activity, done: () -> Boolean) {
        repeat(200) { idle(); if (done()) return; Thread.sleep(20) }
        error("${a.javaClass.simpleName} did not settle")
    }
}
