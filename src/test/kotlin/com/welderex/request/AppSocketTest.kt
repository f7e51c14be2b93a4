package com.welderex.request

import cn.telleto.android.digitize.settings.SettingsHost
import com.welderex.framework.api.WelderexAppSocketApi
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.FeedbackRoutes
import welderex.hub.DbPreference

/** F8: the long connection opens through the push host, sends frames with their message id, and closes. */
@RunWith(RobolectricTestRunner::class)
class AppSocketTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun connectSendAndDisconnect() {
        val server = SettingsHost.server
        DbPreference.savePreference(0, "00000", "cid-socket") // the stored client id; no code path here stores one yet
        WelderexAppSocketApi.startConnecting()
        SettingsHost.idleUntil { FeedbackRoutes.connections(server) == 1 && WelderexAppSocketApi.isConnectingEnable() }
        assertTrue(server.requests().any { it.label == "push" })

        WelderexAppSocketApi.sendMessage("marker-frame".toByteArray())
        SettingsHost.idleUntil { FeedbackRoutes.received(server).isNotEmpty() }
        assertTrue(Regex("mid=[0-9a-f]{32}\n\nmarker-frame").matches(FeedbackRoutes.received(server).last()))

        WelderexAppSocketApi.disconnect()
        SettingsHost.idleUntil { FeedbackRoutes.connections(server) == 0 && !WelderexAppSocketApi.isConnectingEnable() }
    }
}
