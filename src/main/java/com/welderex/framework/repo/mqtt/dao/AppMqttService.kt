/*
 * Runs an MQTT connection as an Android Service. It builds a Paho client from five intent extras,
 * subscribes to one topic, and forwards each incoming message as an in-package broadcast.
 * onStartCommand passes the extras to startConnecting, which replaces any earlier client and sets
 * the connect options. It then calls connect, with this service as both the action listener and
 * the message callback. onSuccess subscribes. onFailure retries at once until retryCount runs out,
 * then falls back to a periodic timer. connectionLost restores the retry budget and reconnects.
 * The client and topic are shared through the companion object, while the retry state belongs to
 * the instance.
 */
package com.welderex.framework.repo.mqtt.dao

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttSecurityException

class AppMqttService : Service(), IMqttActionListener, MqttCallback {

    companion object {
        private val tag by lazy { AppMqttService::class.java.simpleName }

        /**
         * Held statically so the next startConnecting or onDestroy can disconnect and unregister a
         * client left by an earlier start.
         */
        @SuppressLint("StaticFieldLeak")
        private var client: MqttAndroidClient? = null
        /**
         * Written by onStartCommand and read in onSuccess once the connection is up.
         */
        private var subscribeTopic: String? = null

        /**
         * Extra keys read by onStartCommand; all five must be present and non-empty, or
         * startConnecting only logs.
         */
        private const val serverUriExtra = "extra_mqtt_server_uri"
        private const val clientIdExtra = "extra_mqtt_client_id"
        private const val topicExtra = "extra_mqtt_subscribe_topic"
        private const val accountExtra = "extra_mqtt_connected_account"
        private const val tokenExtra = "extra_mqtt_connected_tkoken"
    }

    private var connectOptions: MqttConnectOptions? = null
    /**
     * Immediate retries left after a failed connect. The post-decrement test in onFailure passes
     * for the values 10 down to 1, so there are ten quick retries, and the eleventh failure
     * switches to the timer.
     */
    private var retryCount = 10

    private fun startConnecting(
        account: String?,
        token: String?,
        serverUri: String?,
        clientId: String?,
        topic: String?
    ) {
        // On bad input the existing client is left untouched. The token is kept out of the log
        // line.
        if (account.isNullOrEmpty() || token.isNullOrEmpty() || serverUri.isNullOrEmpty() || clientId.isNullOrEmpty() || topic.isNullOrEmpty()) {
            WelderexLogApi.eLog("${tag}->startConnecting() failed account=$account or serverUri=${serverUri} or clientId=$clientId or topic=$topic is null!")
        } else {
            try {
                // Disconnect errors on the old client are only logged, so unregisterResources
                // still runs before the reference is replaced.
                client?.let { old ->
                    runCatching { old.disconnect() }.exceptionOrNull()?.let { WelderexLogApi.exception(tag, it) }
                    old.unregisterResources()
                }
                client = MqttAndroidClient(this, serverUri, clientId).apply {
                    setCallback(this@AppMqttService)
                }
                connectOptions = MqttConnectOptions().apply {
                    isCleanSession = true
                }
                connectOptions?.connectionTimeout = 15
                // Picks a whole number of seconds from 50 to 54 inclusive, for example 52.
                connectOptions?.keepAliveInterval = (50..54).random()
                connectOptions?.userName = account
                connectOptions?.password = token.toCharArray()
                connectOptions?.isAutomaticReconnect = true
                // Each new start gets the full retry budget and cancels a pending retry timer
                // before connecting.
                resetRetryCount()
                connect()
            } catch (e: MqttException) {
                WelderexLogApi.exception(tag, e)
            }
        }
    }

    @Synchronized
    private fun resetRetryCount() {
        WelderexLogApi.nLog("$tag->resetRetryCount()")
        retryCount = 10
        lastRetryTime = 0
        // Cancels the timer but keeps the reference; onFailure clears it before creating a new
        // one.
        retryTimer?.cancel()
    }

    private var retryTimer: Timer? = null
    private var lastRetryTime = 0L

    /**
     * Locked on the service instance, because this is called from the timer thread as well as from
     * Paho callbacks.
     */
    @Synchronized
    private fun connect() {
        runCatching {
            WelderexLogApi.dLog("【mqtt开始连接】")
            // Skipped when already connected or with no network; then no listener callback fires,
            // so the retry counter stays unchanged.
            client?.takeIf { !it.isConnected && WelderexAppRequestApi.isNetworkAvailable(this@AppMqttService) }
                ?.let {
                    // Asynchronous; the outcome arrives at onSuccess or onFailure of this service.
                    it.connect(connectOptions, null, this@AppMqttService)
                }
        }.exceptionOrNull()?.let { WelderexLogApi.exception(tag, it) }
    }

    override fun onDestroy() {
        try {
            AppBaseApplication.application.keepAlive(300)
            // Cancels retries before the client is released, and nulling it stops a later start
            // from disconnecting it again.
            resetRetryCount()
            client?.disconnect()
            client?.unregisterResources()
            client = null
        } catch (e: MqttException) {
            WelderexLogApi.exception(tag, e)
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val serverUri = intent?.getStringExtra(serverUriExtra)
        val clientId = intent?.getStringExtra(clientIdExtra)
        subscribeTopic = intent?.getStringExtra(topicExtra)
        val account: String? = intent?.getStringExtra(accountExtra)
        val token: String? = intent?.getStringExtra(tokenExtra)
        startConnecting(account, token, serverUri, clientId, subscribeTopic)
        // If the process is killed, the service is restarted with the last intent, so the extras
        // are read again and the client is rebuilt.
        return START_REDELIVER_INTENT
    }

    override fun onSuccess(asyncActionToken: IMqttToken?) {
        AlarmUtils.startServiceDelayKeep(this)
        lastRetryTime = 0L
        if (subscribeTopic.isNullOrEmpty()) {
            WelderexLogApi.eLog("${tag}->onSuccess() subscribeTopic=$subscribeTopic is null connect=${client?.isConnected} uri=${client?.serverURI} id=${client?.clientId}")
        } else {
            try {
                // QoS 0 delivers at most once. Only MqttSecurityException is caught here.
                client?.subscribe(subscribeTopic, 0)
            } catch (e: MqttSecurityException) {
                WelderexLogApi.exception(tag, e)
            }
        }
    }

    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        WelderexLogApi.eLog("${tag}->onFailure() ${exception.toString()}")
        lastRetryTime = System.currentTimeMillis()
        if (retryCount-- > 0) {
            WelderexLogApi.dLog("${tag}->onFailure() retrying!")
            connect()
        } else {
            retryTimer?.cancel()
            retryTimer = null
            // The period is 300000 ms, five minutes. The first run comes after one period. It connects only
            // while the app flag allows it. Cancelling first keeps at most one timer alive.
            retryTimer = fixedRateTimer(initialDelay = 300000, period = 300000) {
                // Runs on the Timer's background thread every five minutes until resetRetryCount
                // cancels it.
                if (AppBaseApplication.application.mqttRetryConnecting) connect()
            }
        }
        exception?.printStackTrace()
    }

    override fun connectionLost(cause: Throwable?) {
        WelderexLogApi.eLog("${tag}->connectionLost() ${cause.toString()}")
        resetRetryCount()
        // The budget is reset first, so a dropped link gets ten fresh quick retries.
        connect()
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        WelderexLogApi.dLog("${tag}(所有mqtt消息回调)->messageArrived()\ntopic 主题：${topic}\n")
        if (message != null) {
            // setPackage limits receivers to this app. The payload is decoded with Kotlin's
            // default UTF-8, and qos is sent as an Int extra.
            sendBroadcast(Intent().apply {
                setPackage(packageName)
                action = "ACTION_APP_MQTT"
                putExtra("topic", topic)
                putExtra("message", String(message.payload))
                putExtra("qos", message.qos)
            })
        }
    }

    /**
     * Nothing is published here, so delivery completion needs no handling.
     */
    override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
}
