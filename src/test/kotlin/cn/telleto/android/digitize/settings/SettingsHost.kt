package cn.telleto.android.digitize.settings

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer

/**
 * One stand-in server for the settings tests, started before the first app start: DigitizeApplication
 * starts the framework in onCreate and UrlFactory keeps the base it first reads.
 */
object SettingsHost {
    private var current: StandInServer? = null

    /** The running server; another test class's server replaces it on the same port, so start a new one then. */
    val server: StandInServer
        get() = current?.takeIf { it.isRunning } ?: StandInServer.start().also { current = it }

    /** Points the app at the server. */
    fun use() {
        System.setProperty("welderex.api.base", server.baseUrl())
    }

    /** The device's active network has internet (NetworkUtils.isNetworkAvailable). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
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
