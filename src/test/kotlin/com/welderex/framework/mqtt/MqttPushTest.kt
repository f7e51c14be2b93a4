/*
 * Starts a local MQTT broker process on a free port and publishes a retained message to it with a
 * plain Paho client. It then starts the app's MQTT service with Intent extras that name that
 * broker, a topic filter and an account. The service is expected to rebroadcast the message
 * exactly once as an ACTION_APP_MQTT broadcast carrying topic and message extras. Paho's Android
 * MqttService is built by hand and registered for bindService, and the broker process is destroyed
 * in finally whatever the outcome.
 */
package com.welderex.framework.mqtt

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import cn.telleto.android.digitize.settings.SettingsHost
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.repo.mqtt.dao.AppMqttService
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.ServerSocket
import java.net.Socket

/** F7: a message published to the broker (Debian's mosquitto on 127.0.0.1) is rebroadcast by AppMqttService in the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class MqttPushTest {
    @Test
    fun publishedMessageIsRebroadcast() {
        // Binding port 0 lets the system pick a free port; closing the socket releases it for the
        // broker.
        val port = ServerSocket(0).use { it.localPort }
        // Broker output is merged and discarded, so it cannot fill a pipe and stall the process.
        val broker = ProcessBuilder("/usr/sbin/mosquitto", "-p", port.toString()).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // Tries to connect up to 50 times, 100 ms apart, about 5 s, until the broker accepts.
            // return@repeat ends only the current round, so later rounds try again without
            // sleeping.
            repeat(50) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@repeat; Thread.sleep(100) }
            val app = RuntimeEnvironment.getApplication()
            SettingsHost.online()
            // Paho's own Android service is what the client binds to
            val pahoService = Robolectric.buildService(MqttService::class.java).create().get()
            // Robolectric answers a bindService for MqttService's component with this binder, so
            // the client talks to Paho's service in the same process.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, MqttService::class.java), pahoService.onBind(Intent()))

            val received = mutableListOf<Intent>()
            // Collects every ACTION_APP_MQTT broadcast into received; it is registered as not
            // exported, matching a broadcast sent from within the app.
            ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
            }, IntentFilter("ACTION_APP_MQTT"), ContextCompat.RECEIVER_NOT_EXPORTED)

            // a retained message reaches the service as soon as its subscription stands
            MqttClient("tcp://127.0.0.1:$port", "publisher", MemoryPersistence()).apply {
                connect()
                // QoS 1 with retained set to true keeps the message on the broker after the
                // publisher disconnects, so the later subscription still gets it. The + in
                // dict/8009/+ matches the single level user42.
                publish("dict/8009/user42", "Wörterbuch aktualisiert".toByteArray(), 1, true)
                disconnect()
            }
            Robolectric.buildService(AppMqttService::class.java, Intent(app, AppMqttService::class.java)
                .putExtra("extra_mqtt_server_uri", "tcp://127.0.0.1:$port")
                .putExtra("extra_mqtt_client_id", "device-1")
                .putExtra("extra_mqtt_subscribe_topic", "dict/8009/+")
                .putExtra("extra_mqtt_connected_account", "user42")
                .putExtra("extra_mqtt_connected_tkoken", "token42")).create().startCommand(0, 1)

            // Up to 200 rounds of 50 ms, about 10 s, idling the main looper only while nothing has
            // arrived. Broadcasts reach the receiver only when the looper is idled.
            repeat(200) { if (received.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
            // Exactly one Intent: the retained message must not arrive twice.
            assertEquals(1, received.size)
            assertEquals("dict/8009/user42", received[0].getStringExtra("topic"))
            assertEquals("Wörterbuch aktualisiert", received[0].getStringExtra("message"))
        } finally {
            broker.destroy()
        }
    }
}
