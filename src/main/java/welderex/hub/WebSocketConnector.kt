/*
 * Keeps one OkHttp WebSocket open to a subclass-supplied URI with a cookie appended, and retries
 * failed connections on Timer threads with growing delays. request() encodes data with
 * encodeMessage, stores the callback under the message id, sends the bytes and posts a 15-second
 * timeout to a HandlerThread. Whichever comes first, a decoded reply with an "hwr" part for that
 * id or the timeout, removes the callback and invokes it once. Incoming binary frames are decoded
 * by decodeMessage, split into cmd=event pairs grouped for onEvent, and scanned for non-cmd parts.
 * disconnect() cancels retries, drops timeouts and fails pending callbacks before closing.
 */
package welderex.hub

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.annotation.WorkerThread
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.listener.AppSocketImpl
import com.welderex.request.pojo.WebSocketResult
import com.welderex.tools.AppSocketMessageInfo
import java.util.Timer
import java.util.TimerTask
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * 负责WebSocket 通讯，实现自动重连机制，简单的请求/响应，以及基本的编码解码方法
 */
abstract class WebSocketConnector : WebSocketListener(), AppSocketImpl {

    /**
     * 是否正在连接 webSocket
     */
    private var isConnecting: Boolean = false

    /**
     * 是否已经连接上
     */
    private var isConnected: Boolean = false

    /**
     * WebSocket 的类名，用于Log展示用
     */
    private val tag: String by lazy(ClassNameProvider)
    /**
     * Read by startConnecting and read again by connect; an empty or null value makes
     * startConnecting try the fallback.
     */
    abstract fun getWebSocketUri(): String?
    abstract fun setWebSocketUri(uri: String?)

    /**
     * 当 webSocketUri 为空时，从该方法获取预设的备选 webSocketUri，备选 webSocketUri 仍然为空则不再连接
     */
    abstract fun getWebSocketUriFallback(): String?

    /** retry related fields */
    private var retryTimer: Timer? = null
    /**
     * Remaining retries; scheduleRetry decrements before checking, so starting from 5 it schedules
     * five attempts, and resetRetryCount restores 5.
     */
    private var retryCount: Int = 5
    /**
     * Delay in ms of the most recently scheduled retry; only the retry task's log reads it.
     */
    private var retryDelay: Long = 0

    /**
     * Cookie，连接时拼接在 webSocketUri 之后
     */
    abstract fun getCookie(): String?

    /** 当前的 WebSocket 连接 */
    private var webSocket: RealWebSocket? = null
    /**
     * Pending request callbacks keyed by message id; puts and removals lock the map itself because
     * request() callers, the handler thread and OkHttp's listener callbacks all reach it.
     */
    private val callbacks by lazy(CallbackMapProvider)

    /**
     * Must return data and a non-empty msgId or nothing is sent; for request() this msgId is the
     * key a reply's msgId is matched against.
     */
    abstract fun encodeMessage(data: ByteArray): AppSocketMessageInfo?
    abstract fun decodeMessage(data: ByteArray): AppSocketMessageInfo?

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // Restoring the retry budget means a later failure starts again at the 1 s delay.
        WelderexLogApi.nLog("$tag->startConnecting()->onOpen() isConnecting=false")
        isConnected = true
        isConnecting = false
        resetRetryCount()
    }

    override fun onMessage(webSocket: WebSocket, cmdByteString: ByteString) {
        WelderexLogApi.nLog("$tag->startConnecting()->onMessage() cmdByteString=$cmdByteString")
        // Every binary frame goes through decodeMessage inside parserWebSocketMessage.
        parserWebSocketMessage(cmdByteString)
    }

    /** 一组 cmd 事件解析完成时回调 */
    abstract fun onEvent(cmdMap: HashMap<String, String>)

    /**
     * Text frames are only logged; no event or callback comes from them.
     */
    override fun onMessage(webSocket: WebSocket, text: String) {
        WelderexLogApi.nLog("$tag->startConnecting()->onMessage() clear text=$text client no event handle")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        isConnected = false
        isConnecting = false
        WelderexLogApi.nLog("$tag->startConnecting()->onFailure() error=${t.message} response.code=${response?.code} response.message=${response?.message} isConnecting=$isConnecting")
        val responseCode = response?.code
        // The flags are already cleared, but a failure with no response or code 1000 schedules no
        // retry, so only a later startConnecting call reconnects.
        if (responseCode == null || responseCode == 1000) return
        when (responseCode) {
            // Clearing the stored URI makes the next startConnecting() use
            // getWebSocketUriFallback(). The reset gives the first switch to the fallback the full
            // five retries.
            401 -> {
                // 未授权：清空 webSocketUri，重置计数后重连
                if (getWebSocketUri() != getWebSocketUriFallback()) resetRetryCount()
                // An empty string is stored; startConnecting treats empty and null alike as
                // missing.
                setWebSocketUri("")
                scheduleRetry()
            }

            // No retry is scheduled and the retry count is left unchanged.
            403, 404 -> {
                // 禁止访问、无资源，则停止重连
            }

            else -> {
                // Each such failure spends one retry; once retryCount is below zero scheduleRetry
                // does nothing until onOpen or startConnecting(false) resets it.
                scheduleRetry()
            }
        }
    }

    /**
     * Only clears the flags; a clean close never schedules a retry.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        WelderexLogApi.nLog("$tag->startConnecting()->onClosed() code=$code reason=$reason isConnecting=false")
        isConnected = false
        isConnecting = false
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        WelderexLogApi.nLog("$tag->startConnecting()->onClosing() code=$code reason=$reason")
    }

    override fun disconnect(code: Int, reason: String?) {
        try {
            // Cancelling first keeps a scheduled retry from reopening the socket after it is
            // closed.
            retryTimer?.cancel()
            // The handler is touched only if the thread is alive, so it is never created on an
            // unstarted thread. Pending timeouts are dropped and waiting callbacks fail at once.
            if (workerThread.isAlive) handler.removeCallbacksAndMessages(null)
            // The map is copied and cleared under the lock, and the callbacks run after the lock
            // is released, so caller code never runs while the lock is held.
            val pending = synchronized(callbacks) { callbacks.values.toList().also { callbacks.clear() } }
            // Each waiting request gets the same RequestError code as a timeout; null entries are
            // skipped.
            pending.forEach { it?.invoke(null, WebSocketResult.RequestError(getErrorCode(), null)) }
            // isConnected is cleared only when onClosed or onFailure later arrives, not here.
            webSocket?.close(code, reason)
            WelderexLogApi.nLog("$tag->onDisconnect()->close()")
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }


    /**
     * 对外获取是否连接上的标志位
     */
    override fun isConnectingEnable() = isConnected


    /**
     * Named after tag and started by the first request() that actually sends.
     */
    private val workerThread: HandlerThread by lazy { HandlerThread(this.tag) }

    /**
     * HandlerThread.getLooper returns null on an unstarted thread, so the handler must not be
     * created before the thread runs, which is why request() starts it first and disconnect checks
     * isAlive.
     */
    private val handler: ResponseHandler by lazy { ResponseHandler(this, workerThread.looper) }

    private val okHttpClient: OkHttpClient by lazy(OkHttpClientProvider)

    /**
     * Milliseconds a request waits for its reply before the handler fails it.
     */
    private val requestTimeout = 15000L

    /**
     * Message.what of timeout messages; ResponseHandler ignores every other value.
     */
    private val timeoutMessageWhat = 101

    private val lineSeparator = "\n"

    /**
     * A cmd key equal to this marks a heartbeat, whose event goes to handleHeartbeat and is also
     * stored in the group.
     */
    private val cmdSeparator = "2"

    override fun request(
        data: ByteArray,
        callback: (response: WebSocketResult.RequestSuccess<ByteArray>?, error: WebSocketResult.RequestError?) -> Unit
    ) {
        try {
            WelderexLogApi.nLog(tag + "->sendMessage() data=${data.size}")
            // With no socket, or an encoding lacking data or msgId, nothing is stored, so the
            // callback is never invoked, not even by timeout.
            webSocket?.let { ws ->
                val encodeData = encodeMessage(data)
                if (encodeData != null && encodeData.data != null && encodeData.msgId.isNullOrEmpty().not()) {
                    // Stored before send so a fast reply on OkHttp's thread finds it; a repeated
                    // msgId overwrites the earlier entry, and if send() returns false the entry
                    // waits for the timeout.
                    synchronized(callbacks) { callbacks[encodeData.msgId .toString()] = callback }
                    ws.send(encodeData.data.toByteString())
                    WelderexLogApi.nLog(tag + "->sendMessage() msgId=${encodeData.msgId}")
                    if (workerThread.isAlive.not()) workerThread.start()
                    // A reply does not cancel this message; when it fires after a reply, it finds
                    // nothing to remove.
                    handler.sendMessageDelayed(
                        Message.obtain(handler, timeoutMessageWhat, encodeData.msgId),
                        requestTimeout
                    )
                } else {
                    WelderexLogApi.eLog(tag + "->sendMessage() failed encodeData.data=${encodeData?.data?.size ?: 0} encodeData.msgId=${encodeData?.msgId}")
                }
            } ?: WelderexLogApi.eLog(tag + "->sendMessage() failed webSocket is null!")
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * Same encoding and checks as request(), but with no callback and no timeout; the msgId is
     * required yet not tracked.
     */
    override fun sendMessage(data: ByteArray) {
        try {
            WelderexLogApi.nLog(tag + "->sendMessage() data=${data.size}")
            webSocket?.let { ws ->
                val encodeData = encodeMessage(data)
                if (encodeData != null && encodeData.data != null && encodeData.msgId.isNullOrEmpty().not()) {
                    ws.send(encodeData.data.toByteString())
                    WelderexLogApi.nLog(tag + "->sendMessage() msgId=${encodeData.msgId}")
                } else {
                    WelderexLogApi.eLog(tag + "->sendMessage() failed encodeData.data=${encodeData?.data?.size ?: 0} encodeData.msgId=${encodeData?.msgId}")
                }
            } ?: WelderexLogApi.eLog(tag + "->sendMessage() failed webSocket is null!")
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }


    @WorkerThread
    @Synchronized
    override fun startConnecting(isReconnectionMode: Boolean) {
        WelderexLogApi.nLog("$tag->startConnecting() now isConnecting=$isConnecting isReconnectionMode=$isReconnectionMode")
        // Synchronized on this with scheduleRetry and resetRetryCount; isConnecting blocks
        // overlapping attempts from the retry Timer and other callers.
        if (isConnecting) return
        isConnecting = true
        // 获取 webSocketUri，为空时使用备选 webSocketUri
        var webSocketUri: String? = null
        webSocketUri = getWebSocketUri()
        if (webSocketUri.isNullOrEmpty()) {
            webSocketUri = getWebSocketUriFallback()
            // connect() reads the URI again through getWebSocketUri(), so the fallback is stored
            // before connecting.
            setWebSocketUri(webSocketUri)
        }
        // With both URIs empty the attempt ends and onConnectFailed is called; no retry is
        // scheduled.
        if (webSocketUri.isNullOrEmpty()) {
            WelderexLogApi.eLog("$tag->startConnecting() failed getWebSocketUri() webSocketUri is null isConnecting=false!")
            isConnecting = false
            onConnectFailed()
            return
        }
        // An open connection is kept, though a fallback URI may already have been stored above.
        if (isConnected) {
            WelderexLogApi.nLog("$tag->startConnecting() websockets already connected isConnecting=false!")
            isConnecting = false
            return
        }

        // Retry Timer calls pass true so the countdown continues; any other call resets it, e.g.
        // retryCount 2 back to 5.
        if (!isReconnectionMode) resetRetryCount()
        connect()
    }

    private fun connect() {
        val webSocketUri = getWebSocketUri()
        val ck = getCookie()
        WelderexLogApi.nLog("$tag->startConnecting() webSocketUri=$webSocketUri ck=${ck?.let { "***" }} time=${System.currentTimeMillis()}")
        // A missing cookie ends the attempt with only a log: neither onConnectFailed nor a retry
        // follows.
        if (webSocketUri.isNullOrEmpty() || ck.isNullOrEmpty()) {
            isConnecting = false
            WelderexLogApi.eLog("$tag->startConnecting() failed webSocketUri=$webSocketUri ck is null isConnecting=false")
            return
        }
        // The cookie is joined to the URI with no separator, so getCookie must supply any '?' or
        // '&' itself.
        val request = Request.Builder().url(webSocketUri.plus(ck)).build()
        // newWebSocket returns at once and connects asynchronously, so isConnecting stays true
        // until onOpen, onFailure or onClosed; a non-RealWebSocket result leaves webSocket null.
        webSocket = okHttpClient.newWebSocket(request, this) as? RealWebSocket
    }

    @Synchronized
    private fun scheduleRetry() {
        // From 5 the attempts wait 1, 4, 9, 16 and 25 s as retryCount goes 4 down to 0; at -1
        // nothing is scheduled.
        if (--retryCount >= 0) {
            val retryInterval: Long = (5 - retryCount) * (5 - retryCount) * 1000L
            retryDelay = retryInterval
            // A daemon Timer is created for each retry, and only the latest one is held in
            // retryTimer.
            retryTimer = Timer("app_web_socket", true)
            retryTimer?.schedule(object : TimerTask() {
                override fun run() {
                    WelderexLogApi.nLog("$tag->onRetryConnect()->createWebSocket() retryCount=$retryCount retryInterval=$retryDelay")
                    // Runs on the Timer thread; startConnecting(true) returns at once if an
                    // attempt is running or already connected.
                    startConnecting(true)
                }
            }, retryDelay)
        }
    }


    @Synchronized
    private fun resetRetryCount() {
        WelderexLogApi.nLog("$tag->resetRetryCount()")
        // The Timer cancel below also drops a waiting retry, so onOpen, the 401 switch,
        // startConnecting(false) or a "CLOSED" status removes any pending attempt.
        retryCount = 5
        retryDelay = 0
        retryTimer?.cancel()
    }

    /** response handler */
    private class ResponseHandler(
        private val connector: WebSocketConnector,
        looper: Looper
    ) : Handler(looper) {
        /**
         * Runs on workerThread; an empty id, or a callback already removed by a reply or by
         * disconnect, makes it do nothing.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what == connector.timeoutMessageWhat) {
                (msg.obj as? String)?.let {
                    if (it.isEmpty()) return
                    synchronized(connector.callbacks) { connector.callbacks.remove(it) }?.invoke(
                        null,
                        WebSocketResult.RequestError(connector.getErrorCode(), null)
                    )
                }
            }
        }
    }

    /** 请求超时时，回调中使用的错误码 */
    abstract fun getErrorCode(): Int

    /** 处理接收到的二进制消息 */
    private fun parserWebSocketMessage(cmdData: ByteString?) {
        WelderexLogApi.error(tag, "parserWebSocketMessage() cmdData=$cmdData")
        cmdData ?: return
        // A frame that fails to decode is dropped, and any request it answered waits for its
        // timeout.
        val decodeData = decodeMessage(cmdData.toByteArray())
        if (decodeData == null) {
            WelderexLogApi.eLog("$tag->parserWebSocketMessage() failed decodeCmdData=null")
            return
        }
        WelderexLogApi.error(tag, "parserWebSocketMessage() data=$decodeData")
        /** 取cmd 部分，存放入 map 用于 event回调 */
        val result = HashMap<String, String>()
        // Example: ["a=1","2=hb","\n=x","b=2"] sends hb to handleHeartbeat, delivers {a=1, 2=hb}
        // to onEvent at "\n=x", and keeps b=2.
        decodeData.cmdMsgList?.forEach { cmdStr ->
            WelderexLogApi.debug(tag, "parserWebSocketMessage() cmd event=$cmdStr")
            // split keeps empty parts, so "a=" yields ["a", ""] and is accepted, while "a=b=c"
            // yields three parts and is skipped.
            val cmdArgs = cmdStr.split("=")
            if (cmdArgs.size != 2) {
                WelderexLogApi.eLog("$tag->parserWebSocketMessage() error cmdStr=$cmdStr")
                return@forEach
            }
            val cmd = cmdArgs[0]
            val event = cmdArgs[1]
            // A cmd of "\n" ends a group. Pairs after the last one never reach onEvent.
            if (cmd == lineSeparator) {
                WelderexLogApi.nLog("$tag->onEvent() event keys=${result.keys}")
                if (result.isNotEmpty()) {
                    // onEvent gets the same HashMap that is cleared right after it returns, so a
                    // subclass must copy anything it keeps.
                    onEvent(result)
                    result.clear()
                }
            } else {
                if (cmd == cmdSeparator) {
                    handleHeartbeat(event)
                }
                // A cmd repeated within one group keeps only its last event.
                result[cmd] = event
            }
        }
        val packageMid = decodeData.msgId
        val nonCmdMsg = decodeData.nonCmdMsgHashMap
        WelderexLogApi.nLog("$tag->parserWebSocketMessage() messageId=$packageMid \ncmd message keys=${result.keys} \nnon cmd keys=${nonCmdMsg?.keys}")
        // Only "status" and "hwr" change state; "err" is only logged and the other keys do
        // nothing.
        nonCmdMsg?.keys?.forEach { key ->
            WelderexLogApi.debug(tag, "parserWebSocketMessage() non cmd key=$key")
            val value = nonCmdMsg[key]
            when (key) {
                "scheme" -> {
                }

                "err" -> {
                    value?.let { String(it) }?.let {
                        when (it) {
                            "req_format" -> {

                            }

                            "connect(-1)" -> {

                            }

                            "unkown_format" -> {

                            }

                            "502" -> {

                            }

                            "500" -> {

                            }

                            "404" -> {

                            }

                            "403" -> {

                            }
                        }
                    }
                    WelderexLogApi.eLog("$tag->parserWebSocketMessage() err=${String(nonCmdMsg[key] ?: ByteArray(0))}")
                }

                "mid" -> {

                }

                "req" -> {

                }

                "mime" -> {

                }

                "fmt" -> {

                }

                "status" -> {
                    // This return skips only the current key, not the rest of the map.
                    value ?: return@forEach
                    // "CLOSED" resets the retry budget and cancels a waiting retry, but neither
                    // closes the socket nor clears isConnected.
                    when (value.let { String(it) }) {
                        "CLOSED" -> {
                            // 连接关闭
                            resetRetryCount()
                        }

                        "OK" -> {

                        }

                        "PUSH" -> {

                        }

                        "QUIT" -> {

                        }

                        "ERROR" -> {

                        }

                        "CONNECT" -> {

                        }
                    }
                }

                "hwr" -> {
                    /** 取响应结果 */
                    if (callbacks.containsKey(packageMid)) {
                        // The frame's msgId picks the callback; removal under the lock means only
                        // one of this reply and the timeout invokes it, here on OkHttp's listener
                        // thread with the "hwr" bytes.
                        synchronized(callbacks) { callbacks.remove(packageMid) }?.invoke(
                            WebSocketResult.RequestSuccess(value),
                            null
                        )
                    }
                }
            }
        }
    }

    /** 当收到心跳包时，交给外部进行处理 */
    abstract fun handleHeartbeat(cmd: String)

    /** 发起连接失败时，交给外部处理 */
    abstract fun onConnectFailed()
}
