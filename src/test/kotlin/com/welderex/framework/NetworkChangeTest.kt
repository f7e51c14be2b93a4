/*
 * Drives the framework's two network-change paths, the ConnectivityManager callback and the
 * CONNECTIVITY_ACTION broadcast receiver. It checks that both report loss, return and a switch to
 * mobile to a NetworkStatusListener, in that order. Its own HostApp counts how often the framework
 * asks isAutoConnectingWebSocket; the tests treat that count as the sign that a returned network
 * resumed the app's network work. Before each test the framework starts with needRegisterNetwork =
 * true against a local server, which is stopped afterwards. events belongs to the test instance,
 * so each test begins with an empty list.
 */
package com.welderex.framework

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.welderex.framework.api.WelderexAppLaunchApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.receiver.AppNetworkChangeReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.sqlite.database.sqlite.SQLiteDatabase
import standin.StandInServer
import welderex.hub.HubDatabaseHelper
import welderex.hub.NetworkStateCallback
import welderex.hub.NetworkStatusListener
import welderex.hub.PropertyDelegate

/** F9: network loss, return and switch to mobile reach the listener; a return resumes the app's network work. */
@RunWith(RobolectricTestRunner::class)
@Config(application = NetworkChangeTest.HostApp::class)
class NetworkChangeTest {
    class HostApp : AppBaseApplication() {
        /**
         * This counts asks, not network returns. The tests only check that it is 0 after a loss
         * and positive after a return.
         */
        var resumes = 0 // times the network-resume path asked
        override fun onParamsChanged(params: HashMap<String, String>) {}
        override fun onAppMqttEvent(eventType: Int, eventMsg: String?) {}
        override fun onAppReady() {}
        // asked once per network resume; false keeps the socket (a real host) closed
        override fun isAutoConnectingWebSocket(): Boolean {
            resumes++
            return false
        }
    }

    /**
     * Each listener call appends one token, so the list keeps the order in which the callbacks
     * fired.
     */
    private val events = mutableListOf<String>()
    private val listener = object : NetworkStatusListener {
        override fun onSwitchToMobile() { events += "mobile" }
        override fun onNetworkStatus(available: Boolean) { events += if (available) "up" else "down" }
    }
    private lateinit var app: HostApp
    private lateinit var cm: ConnectivityManager
    private lateinit var server: StandInServer

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication() as HostApp
        cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        server = StandInServer.start()
        // This is set before the framework starts, as StandInHost.start does, so the API base
        // names this server.
        System.setProperty("welderex.api.base", server.baseUrl())
        // Unlike StandInHost.initFramework, this call passes needRegisterNetwork = true and does
        // not wait for the start-up worker.
        WelderexAppLaunchApi.initAppFrameworkModule(
            atypeId = 8009, atypeName = "wys_modern_german", grant = "8009", isShangdi = false, serverTag = null,
            enableDebug = false, needInitAse = false, needRegisterNetwork = true,
            dbLoadListener = object : HubDatabaseHelper.Companion.OnDbVersionChangeListener {
                override fun onCreate(db: SQLiteDatabase?) {}
                override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
            })
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun networkCallbackReportsLossReturnAndMobile() {
        PropertyDelegate.put("0066", true)
        app.registerNetChangeReceiver(listener)
        // single() fails unless registration left exactly one NetworkStateCallback on the shadow
        // ConnectivityManager. A second registration would make this line throw.
        val callback = shadowOf(cm).networkCallbacks.filterIsInstance<NetworkStateCallback>().single()
        val network = cm.activeNetwork!!
        // A loss alone must not start the resume path, so resumes stays 0.
        callback.onLost(network)
        assertEquals(0, app.resumes)
        callback.onAvailable(network)
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Capabilities carrying the cellular transport produce the "mobile" event.
        callback.onCapabilitiesChanged(network, cellular)
        assertEquals(listOf("down", "up", "mobile"), events)
        // This only requires some resume after the return; the number of asks is not pinned.
        assertTrue(app.resumes > 0)
    }

    @Test
    fun broadcastReceiverReportsLossReturnAndMobile() {
        // The receiver is called directly with a bare intent. The active NetworkInfo is set on the
        // shadow before each onReceive so every call sees a new state.
        val receiver = AppNetworkChangeReceiver(listener)
        val intent = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // No active network is reported as "down".
        shadowOf(cm).setActiveNetworkInfo(null)
        receiver.onReceive(app, intent)
        assertEquals(0, app.resumes)
        // A connected Wi-Fi network is reported as "up".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        receiver.onReceive(app, intent)
        // A connected TYPE_MOBILE network gives the "mobile" event.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        receiver.onReceive(app, intent)
        assertEquals(listOf("down", "up", "mobile"), events)
        assertTrue(app.resumes > 0)
    }
}
