/*
 * Checks the update prompt. The check helper puts the device online, opens Settings and taps
 * software update. It then waits until the server has seen exactly one new update.php request and
 * either the update dialog or a toast has appeared. Each test first sets the version the server
 * reports, then checks for the dialog with the new version and notes, or for the up-to-date toast.
 * A further test reaches the same dialog from the home screen's first resume.
 */
package cn.telleto.android.digitize.settings

import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import welderex.hub.AppInfo
import welderex.hub.AppPreferences2

/** A22: Settings -> software update asks the stand-in server; a newer version shows the update dialog, the same one the server's up-to-date message. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    private fun check(): SettingActivity {
        SettingsHost.online()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Requests already on the shared server are skipped with drop(before), so only this tap's
        // request counts.
        val before = SettingsHost.server.requests().size
        activity.findViewById<View>(R.id.setting_software_update)!!.performClick()
        // Both parts must hold: the request has gone out, and its answer has been shown as a
        // dialog or as a toast.
        SettingsHost.idleUntil { SettingsHost.server.requests().drop(before).any { it.label == "capi" && it.path == "update.php" } &&
                (SettingsHost.latestDialog()?.findViewById<View>(R.id.update_dialog_content_text) != null ||
                        ShadowToast.getTextOfLatestToast() != null) }
        // single fails if the tap sent update.php more than once or not at all.
        val asked = SettingsHost.server.requests().drop(before).single { it.label == "capi" && it.path == "update.php" }
        // The installed version name travels as the version query parameter.
        assertEquals(AppInfo.getVersionName(), asked.query["version"])
        return activity
    }

    @Test
    fun newerVersionShowsTheUpdateDialog() {
        SettingsHost.server.setAppVersion("9.1", "http://127.0.0.1/none.apk", "Faster search")
        val activity = check()
        val text = SettingsHost.latestDialog()!!.findViewById<TextView>(R.id.update_dialog_content_text)!!.text.toString()
        // The resource text is trimmed, so only its words have to appear in the dialog text, not
        // any spaces around them.
        assertTrue(text, text.contains(activity.getString(R.string.update_find_new_version).trim() ) && text.contains("9.1"))
        // The server's note appears numbered, as "1:" followed by the text.
        assertTrue(text, text.contains("1:Faster search"))
    }

    @Test
    fun homesFirstResumeShowsTheUpdateDialog() {
        SettingsHost.server.setAppVersion("9.1", "http://127.0.0.1/none.apk", "Faster search")
        SettingsHost.online()
        AppPreferences2.getInstance().setLastUpdateTime(0) // no prompt in the last 12 hours
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        SettingsHost.idleUntil { SettingsHost.latestDialog()?.findViewById<View>(R.id.update_dialog_content_text) != null }
    }

    @Test
    fun version110IsNewerThanInstalled19() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the installed version to 1.9 through the shadow package manager, so the comparison
        // runs against a known version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9"
        // Parts are compared as numbers, 1 = 1 and then 10 > 9, so 1.10 counts as newer. A plain
        // text comparison would rank "1.10" below "1.9".
        SettingsHost.server.setAppVersion("1.10", "http://127.0.0.1/none.apk", "Faster search")
        check()
        val text = SettingsHost.latestDialog()!!.findViewById<TextView>(R.id.update_dialog_content_text)!!.text.toString()
        assertTrue(text, text.contains("1.10"))
    }

    @Test
    fun sameVersionShowsUpToDate() {
        SettingsHost.server.setAppVersion(AppInfo.getVersionName(), "", "")
        check()
        // An equal version shows no update dialog, only the toast naming the installed version.
        assertNull(SettingsHost.latestDialog()?.findViewById<View>(R.id.update_dialog_content_text))
        assertEquals("Version ${AppInfo.getVersionName()} is up to date", ShadowToast.getTextOfLatestToast())
    }
}
