package com.welderex.request

import android.os.Looper
import cn.telleto.android.digitize.settings.SettingsHost
import com.welderex.framework.StandInHost
import com.welderex.framework.base.AppBaseApplication
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import welderex.hub.EventTracker
import java.time.Duration

/** F12: the time the app stays in front is committed when it goes to the background and sent as an event. */
@RunWith(RobolectricTestRunner::class)
class PageStayTimeTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun foregroundTimeIsSentInSeconds() {
        val app = AppBaseApplication.application
        val looper = shadowOf(Looper.getMainLooper())
        StandInHost.awaitStartWork() // its event flush would send the first stay on its own
        app.onAppForeground()
        looper.idleFor(Duration.ofMillis(90_600))
        app.onAppBackground()
        // time in the background does not count
        looper.idleFor(Duration.ofSeconds(30))
        app.onAppForeground()
        looper.idleFor(Duration.ofSeconds(15))
        app.onAppBackground()
        EventTracker.getInstance().flush()
        assertEquals("105", SettingsHost.server.events()["app_duration"])
    }
}
