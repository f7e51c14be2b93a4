/*
 * Runs two launches through Launcher and compares the names of the screens each one passes
 * through. The first run is expected to go through consent and the guide, and the second straight
 * to Home. The host is stopped in finally so a failed assertion does not leave it running.
 */
package cn.telleto.android.digitize.activity

import com.welderex.framework.StandInHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import start.Launcher

/** A1: the first run reaches Home through the consent and the guide; a second launch skips both. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartOrderTest {
    @Test
    fun firstRunShowsConsentAndGuideSecondLaunchGoesHome() {
        Launcher.newProcess()
        val server = StandInHost.start()
        try {
            assertEquals(listOf("StartActivity", "UserPolicyAgreeDialog", "UserGuidanceActivity", "HomeActivity"), Launcher().run())
            assertEquals(listOf("StartActivity", "HomeActivity"), Launcher().run())
        } finally {
            StandInHost.stop(server)
        }
    }
}
