/*
 * Declares a byte-based socket connection: start or reconnect, send raw bytes, send a request
 * whose callback receives a success or an error, and disconnect.
 */
package com.welderex.request.listener

import com.welderex.request.pojo.WebSocketResult

interface AppSocketImpl {
    fun disconnect(code: Int, reason: String?)

    fun isConnectingEnable(): Boolean

    fun request(
        data: ByteArray,
        callback: (response: WebSocketResult.RequestSuccess<ByteArray>?, error: WebSocketResult.RequestError?) -> Unit
    )

    fun sendMessage(data: ByteArray)

    fun startConnecting(isReconnectionMode: Boolean)
}
