/*
 * Opens the no-network screen under Robolectric and checks that its right button starts the system
 * settings screen and finishes the activity. The test server host runs only around the body and is
 * stopped in finally, even when an assertion fails.
 */
package cn.telleto.android.digitize.activity

import android.provider.Settings
import android.view.View
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** A28: the no-network screen's button opens the system settings and closes the screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NetworkSettingTest {
    @Test
    fun rightButtonOpensSystemSettings() {
        val server = StandInHost.start()
        try {
            val a = Robolectric.buildActivity(NetworkSettingActivity::class.java).setup().get()
            a.findViewById<View>(R.id.right_btn)!!.performClick()
            // nextStartedActivity returns the intent most recently started by this activity.
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).nextStartedActivity.action)
            assertTrue(a.isFinishing)
        } finally {
            StandInHost.stop(server)
        }
    }
}
