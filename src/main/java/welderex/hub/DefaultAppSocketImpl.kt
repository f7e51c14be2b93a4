/*
 * Adapts the shared websocket connector to the app's text frame format and environment. The URI
 * and cookie come from the app environment, and a fallback URI is built from the push host when
 * none is set. Outgoing data gets a fresh message-id header. Incoming frames are split into the
 * message id, cmd lines and named byte parts, and cmd maps are forwarded to the application.
 */
package welderex.hub

import android.os.Handler
import android.os.Looper
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.welderex.tools.AppSocketMessageInfo
import java.util.UUID

/**
 * Frame = header lines "key=value", an empty line, then the payload. "mid" carries the message
 * id; keys made of digits are cmd entries, every other key (and the payload, as "hwr") is a
 * named part.
 */
class DefaultAppSocketImpl : WebSocketConnector() {

    override fun getWebSocketUri(): String? = WelderexAppEnvApi.webSocketUri

    override fun setWebSocketUri(uri: String?) {
        WelderexAppEnvApi.webSocketUri = uri
    }

    override fun getWebSocketUriFallback(): String? =
        ApiUrls.buildBaseUrl("push.", WelderexAppEnvApi.serverTag ?: "", null)?.replaceFirst("http", "ws")

    /**
     * Without a client id no cookie is sent. A cid "abc" with atype 2 gives "?cid=abc&atype=2".
     */
    override fun getCookie(): String? {
        val cid = WelderexAppEnvApi.clientId
        if (cid.isNullOrEmpty()) return null
        return "?cid=$cid&atype=${WelderexAppEnvApi.atypeId}"
    }

    override fun encodeMessage(data: ByteArray): AppSocketMessageInfo? {
        // A UUID with its dashes removed leaves 32 hex characters. The same id goes into both the
        // header and the returned info.
        val msgId = UUID.randomUUID().toString().replace("-", "")
        return AppSocketMessageInfo("mid=$msgId\n\n".toByteArray() + data, msgId)
    }

    override fun decodeMessage(data: ByteArray): AppSocketMessageInfo? {
        val text = String(data)
        // A frame with no blank line has no header end, so it is dropped as null.
        val end = text.indexOf("\n\n")
        if (end < 0) return null
        var msgId: String? = null
        val cmds = ArrayList<String>()
        val parts = HashMap<String, ByteArray?>()
        for (line in text.substring(0, end).split("\n")) {
            val i = line.indexOf('=')
            // Lines without '=' or starting with '=' are skipped, so keys are never empty.
            if (i <= 0) continue
            val key = line.substring(0, i)
            val value = line.substring(i + 1)
            when {
                key == "mid" -> msgId = value
                // Cmd entries keep the whole "key=value" line. For named parts a repeated key
                // keeps its last value.
                key.all { it.isDigit() } -> cmds.add(line)
                else -> parts[key] = value.toByteArray()
            }
        }
        // The cmd group ends with the frame.
        if (cmds.isNotEmpty()) cmds.add("\n=")
        // The offset is the byte length of the re-encoded header text plus the two newlines. For
        // "mid=ab\n\nXY" that is 8, which leaves payload "XY".
        val payload = data.copyOfRange(String(data).substring(0, end + 2).toByteArray().size, data.size)
        // An empty payload adds no "hwr" part.
        if (payload.isNotEmpty()) parts["hwr"] = payload
        return AppSocketMessageInfo(data, msgId, cmds, parts)
    }

    override fun onEvent(cmdMap: HashMap<String, String>) {
        // Passes a copy, so later changes to cmdMap do not reach the application.
        AppBaseApplication.application.onParamsChanged(HashMap(cmdMap))
        // "3=feedback": support replied; the replies are fetched (stored unread) and an open feedback page refreshes.
        if (cmdMap["3"] == "feedback") {
            WelderexAppRequestApi.feedback(null)
            // The resumed callback runs on the main thread, and only when one is set.
            AppBaseApplication.application.resumedCallback?.let { Handler(Looper.getMainLooper()).post(it) }
        }
    }

    override fun getErrorCode(): Int = -1

    override fun handleHeartbeat(cmd: String) {
        WelderexLogApi.nLog("DefaultAppSocketImpl->handleHeartbeat() cmd=$cmd")
    }

    override fun onConnectFailed() {
        WelderexLogApi.wLog("DefaultAppSocketImpl->onConnectFailed()")
    }
}
