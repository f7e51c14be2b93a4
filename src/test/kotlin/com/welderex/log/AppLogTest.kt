/*
 * Points the framework at a freshly started log server through the welderex.api.base system
 * property, initialises it, and writes lines through WelderexLogApi. Each upload's report is read
 * back as the log parameter of the server's log requests. Stored lines are matched in their form:
 * a level letter, a number and the text. The tests check three things: an uploaded line is not
 * sent again; a failed upload keeps the line for the next server; a crash is stored as a fatal
 * entry with the exception text and asks the JVM to exit.
 */
package com.welderex.log

import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.api.WelderexAppLaunchApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.sqlite.database.sqlite.SQLiteDatabase
import standin.StandInServer
import welderex.hub.CrashHandler
import welderex.hub.HubDatabaseHelper

/** M13: app log lines and crash logs are stored, uploaded to the log server once, and kept while upload fails. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class AppLogTest {
    private lateinit var server: StandInServer

    /**
     * The property must hold this server's base URL before a request goes out; calling this again
     * redirects requests to a replacement server.
     */
    private fun useServer(s: StandInServer) {
        server = s
        System.setProperty("welderex.api.base", s.baseUrl())
    }

    @Before
    fun start() {
        useServer(StandInServer.start())
        // Logging is resumed before the framework is initialised, so lines written afterwards are
        // stored.
        WelderexLogApi.resumeAppLog()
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

    /**
     * A request without a log parameter counts as an empty report.
     */
    private fun uploaded() = server.logs().map { it.param("log") ?: "" }

    // a stored line as the report carries it (the request log quotes whole reports on one line)
    private fun line(text: String) = Regex("(?m)^N \\d+ $text$")

    @Test
    fun logLinesAreUploadedOnce() {
        WelderexLogApi.nLog("marker-line")
        WelderexLogApi.uploadAppLog()
        // single() also requires that exactly one report was uploaded.
        assertTrue(uploaded().single().contains(line("marker-line")))
        WelderexLogApi.nLog("marker-next")
        WelderexLogApi.uploadAppLog()
        // The second report must not carry the line already sent.
        assertFalse(uploaded().last().contains(line("marker-line")))
    }

    @Test
    fun failedUploadKeepsLinesForTheNextOne() {
        WelderexLogApi.nLog("marker-kept")
        // With the server stopped, this upload cannot reach it.
        server.stop()
        WelderexLogApi.uploadAppLog()
        useServer(StandInServer.start())
        WelderexLogApi.uploadAppLog()
        // single(): the new server saw only one report, and it still holds the line written before
        // the failed attempt.
        assertTrue(uploaded().single().contains(line("marker-kept")))
    }

    @Test
    fun crashIsLoggedAsFatalAndClosesTheApp() {
        AppBaseApplication.isAppFrameworkInitialized = false // closing then exits at once, without teardown
        // checkExit throws instead of letting the JVM exit, so an exit from the crash path
        // surfaces here as a SecurityException. checkPermission allows everything else, so the
        // manager can be set and cleared.
        val guard = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission?) {}
        }
        System.setSecurityManager(guard)
        try {
            // Called directly on the test thread, so no thread actually dies.
            CrashHandler().uncaughtException(Thread.currentThread(), IllegalStateException("marker-crash"))
            fail("the app was not closed")
        } catch (e: SecurityException) {
            // exit asked
        } finally {
            // Cleared in finally, so later tests are not affected by the exit guard.
            System.setSecurityManager(null)
        }
        WelderexLogApi.uploadAppLog()
        val report = uploaded().single()
        // An F entry tagged [crash], at the start of a line.
        assertTrue(report.contains(Regex("(?m)^F \\d+ \\[crash]")))
        assertTrue(report.contains("java.lang.IllegalStateException: marker-crash"))
    }
}
