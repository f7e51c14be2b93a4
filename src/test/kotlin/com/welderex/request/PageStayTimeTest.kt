package com.welderex.request

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import cn.telleto.android.digitize.settings.SettingsHost
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val looper = shadowOf(Looper.getMainLooper())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(1))
        activity.start().resume()
        looper.idle()
        looper.idleFor(Duration.ofSeconds(90))
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(1))
        EventTracker.getInstance().flush()
        println("DBG events=${SettingsHost.server.events()} reqs=${SettingsHost.server.requests().map { it.label + "/" + it.path }}")
        assertEquals("90", SettingsHost.server.events()["app_duration"])
    }
}
