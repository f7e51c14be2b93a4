package cn.telleto.android.digitize.settings

import android.app.Service
import android.content.Intent
import cn.telleto.android.digitize.service.DigitizeSdkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A29: the SDK service, started by Intent as the manifest declares it, stops itself five minutes after its last start. */
@RunWith(RobolectricTestRunner::class)
class SdkServiceTest {
    @Test
    fun stopsFiveMinutesAfterTheLastStart() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app.packageName, DigitizeSdkService::class.java.name)
        assertNotNull(app.packageManager.resolveService(intent, 0))
        val service = Robolectric.buildService(DigitizeSdkService::class.java, intent).create().get()
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1))
        Thread.sleep(700)
        assertFalse(shadowOf(service).isStoppedBySelf)

        // five minutes since the last start, as the watchdog's clock sees it
        DigitizeSdkService::class.java.getDeclaredField("startTime").apply { isAccessible = true }
            .setLong(service, System.currentTimeMillis() - 300_000)
        SettingsHost.idleUntil { shadowOf(service).isStoppedBySelf }
    }
}
