/*
 * Drives the cache-clearing flow on the settings screen from start to end. It plants an image
 * file, opens the cache dialog and picks the second entry. It then confirms twice and checks that
 * the file is gone and that the success toast shows. Each dialog is fetched through
 * SettingsHost.latestDialog, so every step relies on the click before it having opened the next
 * dialog.
 */
package cn.telleto.android.digitize.settings

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import welderex.hub.FileUtils
import java.io.File

/** A24: Settings -> clear cache -> pick "images" -> the code's confirm text, the files go, the code's toast. */
@RunWith(RobolectricTestRunner::class)
class ClearCacheTest {
    companion object {
        /**
         * Runs once before the class, so the app reads the shared server's base when it first
         * starts.
         */
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun clearingImagesAsksThenClears() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A one-byte file in the image directory gives the clear something to delete. mkdirs
        // covers an image directory that does not exist yet.
        val picture = File(FileUtils.getImageDir(), "p.jpg").apply { parentFile!!.mkdirs(); writeText("x") }

        activity.findViewById<View>(R.id.setting_clear_cache)!!.performClick()
        val list = SettingsHost.latestDialog()!!.findViewById<ListView>(R.id.dialog_list)!!
        // Measuring and laying out the list gives it a size before the item click is delivered to
        // it.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Position 1 is passed both as the position and as the id. The assertion below pins it to
        // selectedCacheIndex 1, the entry whose confirm text is the picture one.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals(1, activity.selectedCacheIndex)
        SettingsHost.latestDialog()!!.findViewById<Button>(R.id.sureBtn)!!.performClick()

        val confirm = SettingsHost.latestDialog()!!
        assertEquals(activity.getString(R.string.clear_cache_picture),
            confirm.findViewById<TextView>(R.id.dialog_content_text)!!.text.toString())
        // The file must still exist while the confirm dialog is open, so nothing is deleted before
        // the second confirm.
        assertTrue(picture.exists())
        confirm.findViewById<Button>(R.id.sureBtn)!!.performClick()
        // Lets work posted to the main looper by the confirm run, so the deletion and the toast
        // are in place before the checks.
        ShadowLooper.idleMainLooper()
        assertFalse(picture.exists())
        assertEquals(activity.getString(R.string.clear_cache_pic_success), ShadowToast.getTextOfLatestToast())
    }
}
