package cn.telleto.android.digitize.settings

import android.app.Dialog
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * One stand-in server for the settings tests, started before the first app start: DigitizeApplication
 * starts the framework in onCreate and UrlFactory keeps the base it first reads.
 */
object SettingsHost {
    val server: StandInServer by lazy {
        StandInServer.start().also { System.setProperty("welderex.api.base", it.baseUrl()) }
    }

    /** Runs the main looper until cond holds (background tasks post back to it). */
    fun idleUntil(cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(50)
        }
        error("condition not reached")
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
}
