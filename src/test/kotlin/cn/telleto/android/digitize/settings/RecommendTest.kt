/*
 * Checks the recommend screen both online and offline. Online, it must fetch the server's app
 * list, keep it as recommend.xml in the cache directory and show it. A tap on a row opens the
 * download dialog, whose yes button opens the APK's URL. Offline, it must make no request: with no
 * kept file it shows an empty list and the network dialog, and with a kept file it shows that
 * file's apps.
 */
package cn.telleto.android.digitize.settings

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.RecommendActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.SettingsRoutes
import welderex.hub.FileUtils
import welderex.hub.RecommendItem
import java.io.File

/** A27: the recommend screen (started by Intent) lists the server's apps, keeps the list, and a tap offers the download. */
@RunWith(RobolectricTestRunner::class)
class RecommendTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun listsTheServersAppsAndOpensTheDownload() {
        // Marks the active network as having internet, so the screen goes to the server instead of
        // the offline path.
        SettingsHost.online()
        val base = SettingsHost.server.baseUrl()
        // The download URL points at the server's own files path, so the ACTION_VIEW intent below
        // can be matched exactly.
        SettingsRoutes.addApp("3", "Word Cards", "Learn words daily", "Example Ltd", "4 MB", "Flash cards for every level", "$base/files/cards.apk")
        val activity = Robolectric.buildActivity(RecommendActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RecommendActivity::class.java)).setup().get()
        val list = activity.findViewById<ListView>(R.id.recommend_list)!!
        // The list fills in from a background load, so the main looper is idled until the one app
        // appears.
        SettingsHost.idleUntil { list.adapter.count == 1 }
        // Takes the last recommend.php request, so earlier requests on the shared server do not
        // count.
        assertEquals("0", SettingsHost.server.requests().last { it.path == "recommend.php" }.query["rv"])
        // The cache directory string is joined directly with the file name, so it must end in a
        // separator for this path to match.
        assertTrue(File(FileUtils.getCacheDir() + "recommend.xml").readText().contains("Word Cards"))

        val row = list.adapter.getView(0, null, list) as ViewGroup
        assertEquals("Learn words daily", row.findViewById<TextView>(R.id.recommend_item_summary)!!.text.toString())
        // The click goes to the row's first child, which must be the view that opens the download
        // dialog.
        row.getChildAt(0).performClick()
        val dialog = activity.recommendDownloadDialog
        assertTrue(dialog.isShowing)
        // The developer line is the label resource followed directly by the developer name, with
        // nothing in between.
        assertEquals(activity.getString(R.string.recommend_download_dialog_developer) + "Example Ltd",
            dialog.findViewById<TextView>(R.id.recommend_download_dialog_developer)!!.text.toString())
        dialog.findViewById<TextView>(R.id.recommend_download_dialog_yes)!!.performClick()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("$base/files/cards.apk", open.dataString)
    }

    @Test
    fun offlineShowsTheKeptListElseOffersNetworkSettings() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Empty capabilities carry no internet capability, so the screen takes its offline path.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // Counting recommend.php requests first lets the last line prove that nothing went to the
        // server while offline.
        val before = SettingsHost.server.requests().count { it.path == "recommend.php" }
        fun open() = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
            .findViewById<ListView>(R.id.recommend_list)!!

        // With no kept file the list is empty and the network settings dialog opens; that dialog
        // is recognised by its close view.
        assertEquals(0, open().adapter.count)
        assertTrue(SettingsHost.latestDialog()!!.isShowing)
        assertNotNull(SettingsHost.latestDialog()!!.findViewById<View>(R.id.setting_network_close))

        // Writes a kept list by hand. Opening the screen again must read it from the cache file,
        // not from the network.
        File(FileUtils.getCacheDir() + "recommend.xml").apply { parentFile!!.mkdirs() }
            .writeText("<recommend><app name=\"Kept\" summary=\"s\" download=\"http://127.0.0.1/k.apk\"/></recommend>")
        assertEquals("Kept", open().adapter.getItem(0).let { (it as RecommendItem).name })
        // The count is unchanged, so the kept list came from the file alone.
        assertEquals(before, SettingsHost.server.requests().count { it.path == "recommend.php" })
    }
}
