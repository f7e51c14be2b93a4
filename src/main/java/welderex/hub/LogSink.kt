/*
 * Abstract callback set for an OkHttp WebSocket, each method receiving the socket it concerns.
 * Subclasses must implement all six. onError may get a null Response, while onRecord always gets
 * one.
 */
package welderex.hub

import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString

public abstract class LogSink {
    public abstract fun onDebug(webSocket: WebSocket, level: Int, message: String)
    public abstract fun onInfo(webSocket: WebSocket, level: Int, message: String)
    public abstract fun onError(webSocket: WebSocket, throwable: Throwable, response: Response?)
    public abstract fun onEvent(webSocket: WebSocket, byteString: ByteString)
    public abstract fun onMessage(webSocket: WebSocket, text: String)
    public abstract fun onRecord(webSocket: WebSocket, response: Response)
}
