/*
 * Checks the start-up server-config worker end to end against a local server. The test seeds DNS,
 * an order and a speech token, runs the framework start, then inspects which endpoints were called
 * and what was stored. The server is created in a field initialiser, so it starts when JUnit
 * builds each test instance and is stopped in tearDown. The second test shows that the worker
 * still ends SUCCEEDED when the server is gone.
 */
package com.welderex.framework

import androidx.work.WorkInfo
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.request.api.WelderexRequestDns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/** F10: the server-config worker enqueued at start-up fetches DNS, update, grants and the speech token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class ServerConfigWorkerTest {
    private val server: StandInServer = StandInHost.start()
    private val now = System.currentTimeMillis() / 1000

    @After
    fun tearDown() = StandInHost.stop(server)

    @Test
    fun workerFetchesAndStoresTheServerConfig() {
        server.setDnsPush("push.example")
        server.putDns("3", "grant", "alt.example", "10.0.0.1")
        server.addOrder("0", "8009", "cert-1", now + 86400)
        server.setAliyunToken("token-1", now + 3600)

        assertEquals(WorkInfo.State.SUCCEEDED, StandInHost.initFramework())

        // Each request is reduced to label/path, and containsAll ignores call order and extra
        // requests.
        val called = server.requests().map { it.label + "/" + it.path }
        assertTrue(called.toString(), called.containsAll(listOf("center/dns.php", "cms/update.php", "grant/auth.php", "asr/token.php")))
        // The DNS answer maps the "grant" api to alt.example, and the lookup returns that host.
        assertEquals("alt.example", WelderexRequestDns.getInstance().getHostByApi("grant"))
        assertTrue(WelderexAppAuthApi.isAuthorize("8009"))
        assertEquals("token-1", WelderexAppEnvApi.aliyunToken)
    }

    @Test
    fun workerSurvivesAnUnreachableServerAndGrantsNothing() {
        server.addOrder("0", "8009", "cert-1", now + 86400)
        server.stop()

        assertEquals(WorkInfo.State.SUCCEEDED, StandInHost.initFramework())

        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
        // Without a response the token stays null.
        assertNull(WelderexAppEnvApi.aliyunToken)
    }
}
