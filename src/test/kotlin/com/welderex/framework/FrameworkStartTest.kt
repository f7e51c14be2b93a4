/*
 * Checks that starting the framework against the local server from StandInHost sets the
 * initialised flag, and that no licence is granted when the server lists no orders. HostApp is the
 * Application that the other test classes also name in @Config. Its callbacks are empty because
 * these tests read framework state directly.
 */
package com.welderex.framework

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.base.AppBaseApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** F1 and F3: the framework starts from an Application, and an unpaid user holds no licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class FrameworkStartTest {
    class HostApp : AppBaseApplication() {
        override fun onParamsChanged(params: HashMap<String, String>) {}
        override fun onAppMqttEvent(eventType: Int, eventMsg: String?) {}
        override fun onAppReady() {}
    }

    @Test
    fun initAppFrameworkModuleStartsTheFrameworkAndGrantsNothing() {
        val server = StandInHost.start()
        try {
            StandInHost.initFramework()
        } finally {
            // stop runs in finally so the server is shut down even if start-up throws. The
            // assertions run after it is gone, so they read state the start already stored.
            StandInHost.stop(server)
        }
        assertTrue(AppBaseApplication.isAppFrameworkInitialized)
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
    }
}
