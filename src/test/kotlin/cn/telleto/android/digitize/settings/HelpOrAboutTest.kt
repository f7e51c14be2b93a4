package cn.telleto.android.digitize.settings

import android.content.Intent
import android.widget.TextView
import cn.telleto.android.digitize.activity.HelpOrAboutActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import welderex.hub.AppInfo

/** A25: help, copyright and about pages show their asset text with @appname and @version filled in. */
@RunWith(RobolectricTestRunner::class)
class HelpOrAboutTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    private fun page(type: String, title: Int, asset: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), HelpOrAboutActivity::class.java).putExtra("type", type)
        val activity = Robolectric.buildActivity(HelpOrAboutActivity::class.java, intent).setup().get()
        val raw = activity.assets.open("txt/$asset").reader().readText()
        // Requiring the placeholder in the raw asset keeps the comparison meaningful; without it,
        // an asset with no placeholder would pass the same check unchanged.
        assertTrue(raw.contains("@appname"))
        val shown = activity.findViewById<TextView>(R.id.help_lable)!!.text.toString()
        assertEquals(raw.replace("@appname", AppInfo.getAppName()).replace("@version", AppInfo.getVersionName()), shown)
        assertFalse(shown.contains("@appname") || shown.contains("@version"))
        // Also ties the filled-in name to the app_name string resource, not only to AppInfo.
        assertTrue(shown.contains(activity.getString(R.string.app_name)))
        assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.centerTitle)!!.text.toString())
    }

    @Test fun help() = page("settings_help", R.string.setting_using_help, "help.txt")
    @Test fun copyright() = page("settings_copy_right", R.string.setting_copyright, "copyright.txt")
    @Test fun about() = page("settings_about", R.string.setting_about, "about.txt")
}
