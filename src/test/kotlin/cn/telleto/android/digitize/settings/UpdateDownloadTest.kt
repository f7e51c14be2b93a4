/*
 * Follows the update from its confirm through the APK download. Confirming starts DictService,
 * which downloads the file from the server under a notification that cannot be cleared. It then
 * saves the file and opens the installer through a content URI. A 404 stops the service without
 * saving anything. Sending the notification's content intent stops the service from outside while
 * the download is still running. A restart with a null intent posts nothing.
 */
package cn.telleto.android.digitize.settings

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.service.DictService
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ServiceController
import standin.SettingsRoutes
import welderex.hub.FileUtils
import java.io.File
import kotlin.random.Random

/** A22: confirming the update starts DictService, which downloads the APK with its notification; the notification's cancel stops it, and so does a failed download. */
@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    /**
     * Read each time, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The fixed seed gives the same 200,000 bytes on every run, and the saved file and the
     * installer stream are compared against them.
     */
    private val apk = Random(7).nextBytes(200_000)
    private val saved get() = File(FileUtils.getDownloadDir() + "wys_dccd.apk")

    /**
     * Returns null once the notification under id 17 has been cancelled.
     */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(17)

    /** Settings -> update -> the dialog's confirm; the service the app asked for, started as the system would. */
    private fun confirmUpdate(chunkDelayMs: Long, file: String = "dict.apk"): ServiceController<DictService> {
        // 0 serves the file without pauses. 40 slows the transfer, so the cancel arrives while the
        // download is still running.
        SettingsRoutes.setChunkDelay(chunkDelayMs)
        // Only dict.apk is stored, so passing any other file name points the update at a file the
        // server does not have.
        SettingsRoutes.putFile("dict.apk", apk)
        SettingsHost.server.setAppVersion("9.1", SettingsHost.server.baseUrl() + "/files/" + file, "Faster search")
        SettingsHost.online()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.setting_software_update)!!.performClick()
        SettingsHost.idleUntil { SettingsHost.latestDialog()?.findViewById<View>(R.id.update_dialog_sure) != null }
        SettingsHost.latestDialog()!!.findViewById<View>(R.id.update_dialog_sure)!!.performClick()
        // Robolectric records the service start without running it, so the test builds DictService
        // from the same intent and runs its start command.
        val started = shadowOf(app).nextStartedService
        assertEquals(DictService::class.java.name, started.component!!.className)
        return Robolectric.buildService(DictService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun downloadsTheApkWithItsNotificationThenOpensTheInstaller() {
        val service = confirmUpdate(0)
        // FLAG_NO_CLEAR keeps the notification from being swiped away while the download runs.
        assertTrue(notification()!!.flags and Notification.FLAG_NO_CLEAR != 0)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel(notification()!!.channelId)) // posted on a channel that exists
        SettingsHost.idleUntil { shadowOf(service.get()).isStoppedBySelf }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme) // the installer reads the APK through the app's provider
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content URI must give back exactly the bytes the server sent.
        assertArrayEquals(apk, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
        assertArrayEquals(apk, saved.readBytes())
    }

    @Test
    fun aFailedDownloadStopsTheServiceAndItsNotification() {
        val service = confirmUpdate(0, "missing.apk") // the server answers 404
        SettingsHost.idleUntil { shadowOf(service.get()).isStoppedBySelf }
        // Robolectric only records stopSelf, so destroy() runs onDestroy, after which the
        // notification must be gone.
        service.destroy()
        assertNull(notification())
        // A failed download leaves no file behind and opens no installer.
        assertFalse(saved.exists())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theNotificationsCancelStopsTheDownload() {
        val service = confirmUpdate(40)
        // Waits for the file request, so the cancel is sent while the transfer is running.
        SettingsHost.idleUntil { SettingsHost.server.requests().any { it.label == "files" } }
        notification()!!.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val stopped = shadowOf(app).nextStoppedService
        assertEquals(DictService::class.java.name, stopped.component!!.className)
        service.destroy()
        assertNull(notification())
        // Gives a download that kept running time to write its file; none may appear.
        Thread.sleep(500)
        assertFalse(saved.exists())
        // The service was stopped by the notification's intent, not by itself.
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aStickyRestartWithoutIntentStartsNothing() {
        val service = Robolectric.buildService(DictService::class.java).create().get()
        service.onStartCommand(null, 0, 2) // the system restarts the sticky service with no intent
        assertNull(notification())
        assertFalse(shadowOf(service).isStoppedBySelf)
    }
}
