package cn.telleto.android.digitize.offline

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.activity.NewOffLineDownActivity
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.app.DigitizeApplication
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.PackageRoutes
import standin.StandInServer
import start.Launcher
import welderex.hub.CikuItem
import welderex.hub.DownloadStore
import welderex.hub.FileUtils
import java.io.File
import java.time.Duration

/** A16: Settings -> offline packages: list, download with pause/resume, install, then Home finds the package's word;
 *  a package of several slices, each fetched once, installed again and again; a refused segment of several. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OfflinePackageTest {
    private lateinit var server: StandInServer
    private val pkg = ("Zugspitze\t300001\tˈt͡suːkˌʃpɪt͡sə\tn. 楚格峰\n" +
            (1..800).joinToString("") { "Wortfeld$it\t${300100 + it}\t\tn. 词汇场 $it\n" }).toByteArray()
    // a package of four slices (the stand-in's are 64 KiB); no Zugspitze, which must be unknown until pkg is installed
    private val slices4 = (1..6000).joinToString("") { "Wortfeld$it\t${300100 + it}\t\tn. 词汇场 $it\n" }.toByteArray()
    private val sliceStarts = listOf(0L, 65536L, 131072L, 196608L)

    @Before
    fun start() {
        server = Launcher.startAtHome() // consent and guide: Home
        server.addOrder("0", WelderexAppEnvApi.appGrant, "cert-1", System.currentTimeMillis() / 1000 + 86400)
        assertTrue(WelderexAppRequestApi.auth(WelderexAppEnvApi.appGrant))
        PackageRoutes.addPackage("de_extra", "de_extra.dict", "Extra words", pkg)
    }

    @After
    fun stop() = StandInHost.stop(server)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) { idle(); if (cond()) return; Thread.sleep(30) }
        error("not reached: $what; requests " + server.requests().map { it.label + "/" + it.path })
    }

    private fun openOffline(): NewOffLineDownActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setting_offline_file_download)!!.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val screen = Robolectric.buildActivity(NewOffLineDownActivity::class.java, intent).setup().get()
        waitFor("list") { screen.findViewById<ListView>(R.id.ciku_list)!!.adapter != null }
        return screen
    }

    private fun row(screen: NewOffLineDownActivity): View {
        val list = screen.findViewById<ListView>(R.id.ciku_list)!!
        return list.adapter.getView(0, null, list)
    }

    private fun item(screen: NewOffLineDownActivity) =
        screen.findViewById<ListView>(R.id.ciku_list)!!.adapter.getItem(0) as CikuItem

    private fun press(screen: NewOffLineDownActivity) = row(screen).findViewById<Button>(R.id.ciku_action)!!.performClick()

    private fun lookUp(word: String): Boolean {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val before = server.requests().count { it.path == "dict/search.php" }
        home.findViewById<EditText>(R.id.searchText)!!.setText(word)
        home.findViewById<EditText>(R.id.searchText)!!
            .dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER))
        repeat(30) { idle(); Thread.sleep(20) }
        return server.requests().count { it.path == "dict/search.php" } > before
    }

    @Test
    fun downloadPauseResumeInstallAndLookUp() {
        assertFalse(lookUp("Zugspitze"))
        val screen = openOffline()
        assertEquals("Extra words", row(screen).findViewById<TextView>(R.id.ciku_name)!!.text.toString())
        assertEquals("${(pkg.size + 1023) / 1024} KB", row(screen).findViewById<TextView>(R.id.ciku_size)!!.text.toString())
        assertEquals(screen.getString(R.string.ciku_download), row(screen).findViewById<Button>(R.id.ciku_action)!!.text.toString())

        // download; the server stops after 8 KiB until the row is paused
        PackageRoutes.holdAfter("de_extra.dict", 8192)
        press(screen)
        assertTrue(PackageRoutes.awaitHeld())
        idle()
        assertEquals(screen.getString(R.string.ciku_pause), row(screen).findViewById<Button>(R.id.ciku_action)!!.text.toString())
        Thread.sleep(300)
        press(screen) // pause
        PackageRoutes.release()
        waitFor("progress kept") { DownloadStore.getProgressBytes("de_extra") > 0 }
        val done = DownloadStore.getProgressBytes("de_extra")
        assertTrue("$done", done in 1 until pkg.size)
        assertEquals(screen.getString(R.string.ciku_continue), row(screen).findViewById<Button>(R.id.ciku_action)!!.text.toString())

        // resume: the rest is asked for from where it stopped, checked, and the file is complete
        press(screen)
        waitFor("downloaded") { item(screen).status == "7" }
        assertEquals(listOf(0L, done.toLong()), PackageRoutes.requestStarts())
        val file = File(FileUtils.getFilePath(item(screen), false))
        assertTrue(file.readBytes().contentEquals(pkg))

        // install, with the screen's install progress
        press(screen)
        waitFor("installed") { item(screen).status == "9" }
        assertEquals(screen.getString(R.string.ciku_installed), row(screen).findViewById<TextView>(R.id.ciku_status)!!.text.toString())
        assertFalse(screen.installing)
        assertFalse(file.exists())

        assertTrue(lookUp("Zugspitze"))

        // listed again, an installed .dict counts as installed only when its md5 is the hidden package key,
        // which is not in the tree (CikuSettings): the row offers the download again
        assertEquals("0", item(openOffline()).status)
    }

    @Test
    fun aPackageWhoseAddressEndsWithoutExtensionIsListedWithTheOthers() {
        PackageRoutes.addPackage("de_plain", "de_plain", "Plain words", pkg)
        val screen = openOffline()
        assertEquals(2, screen.findViewById<ListView>(R.id.ciku_list)!!.adapter.count)
        assertEquals("Extra words", row(screen).findViewById<TextView>(R.id.ciku_name)!!.text.toString())
    }

    @Test
    fun severalSlicesAreEachFetchedOnceAndInstallEveryTime() {
        PackageRoutes.addPackage("de_extra", "de_extra.dict", "Extra words", slices4)
        repeat(3) { // downloaded and installed three times
            val screen = openOffline()
            assertEquals("0", item(screen).status)
            val before = PackageRoutes.requestStarts().size
            press(screen)
            waitFor("downloaded") { item(screen).status == "7" }
            // each slice's range is asked for once, and the finished file is whole
            assertEquals(sliceStarts, PackageRoutes.requestStarts().drop(before).sorted())
            assertTrue(File(FileUtils.getFilePath(item(screen), false)).readBytes().contentEquals(slices4))
            press(screen)
            waitFor("installed") { item(screen).status == "9" }
        }
    }

    @Test
    fun refusedSegmentStopsTheDownload() {
        PackageRoutes.addPackage("de_extra", "de_extra.dict", "Extra words", slices4)
        PackageRoutes.refuse("de_extra.dict", 3)
        val screen = openOffline()
        press(screen)
        waitFor("given up") { item(screen).status == "3" && DigitizeApplication.getInstance().sessions.isEmpty() }
        // the other slices once; the refused one at the mirror four times, the file's address again and the mirror
        // once more, then it gives up
        assertEquals(sliceStarts.take(3) + List(7) { sliceStarts[3] }, PackageRoutes.requestStarts().sorted())
        assertEquals(screen.getString(R.string.ciku_continue), row(screen).findViewById<Button>(R.id.ciku_action)!!.text.toString())
        assertFalse(File(FileUtils.getFilePath(item(screen), false)).exists())
    }
}
