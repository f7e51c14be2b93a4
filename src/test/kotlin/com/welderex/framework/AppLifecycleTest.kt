package com.welderex.framework

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.welderex.framework.api.WelderexAppLaunchApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.sqlite.database.sqlite.SQLiteDatabase
import standin.StandInServer
import welderex.hub.HubDatabaseHelper
import java.time.Duration

/** F2: leaving the app uploads the log and syncs data; coming back resumes logging. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class AppLifecycleTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // Android creates the manifest's startup provider at process start (it attaches ProcessLifecycleOwner);
        // Robolectric creates providers only on demand
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        server = StandInServer.start()
        System.setProperty("welderex.api.base", server.baseUrl())
        WelderexAppLaunchApi.initAppFrameworkModule(
            atypeId = 8009, atypeName = "wys_modern_german", grant = "8009", isShangdi = false, serverTag = null,
            enableDebug = false, needInitAse = false,
            dbLoadListener = object : HubDatabaseHelper.Companion.OnDbVersionChangeListener {
                override fun onCreate(db: SQLiteDatabase?) {}
                override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
            })
    }

    @After
    fun stop() {
        server.stop()
    }

    // whether the close the survival time schedules on leaving the app is still to run
    private fun closePending() = WorkManager.getInstance(AppBaseApplication.application)
        .getWorkInfosForUniqueWork("AppCloseWorker").get().any { !it.state.isFinished }

    // whether an uploaded report holds this stored line (request logs quote whole reports on one line)
    private fun uploaded(text: String) = server.logs().any { Regex("(?m)^N \\d+ $text$").containsMatchIn(it.param("log") ?: "") }

    @Test
    fun backgroundUploadsLogAndSyncsThenForegroundResumesLogging() {
        AppBaseApplication.application.keepAlive(300) // as AppMqttService does
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        WelderexLogApi.nLog("marker-before-background")

        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(closePending())
        assertTrue(uploaded("marker-before-background"))
        val deadline = System.currentTimeMillis() + 10_000
        while (server.requests().none { it.label == "datacenter" && it.path == "sync.php" } &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(server.requests().any { it.label == "datacenter" && it.path == "sync.php" })

        WelderexLogApi.nLog("marker-while-hidden")
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // back before the survival time ran out: the app is not closed while in use
        assertFalse(closePending())
        WelderexLogApi.nLog("marker-after-foreground")
        WelderexLogApi.uploadAppLog()
        assertTrue(uploaded("marker-after-foreground"))
        assertFalse(uploaded("marker-while-hidden"))
    }
}
