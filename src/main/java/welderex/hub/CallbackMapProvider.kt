package welderex.hub

import com.welderex.request.pojo.WebSocketResult

/** 请求响应, 记录该次请求信息 */
internal val CallbackMapProvider =
    { hashMapOf<String, ((response: WebSocketResult.RequestSuccess<ByteArray>?, error: WebSocketResult.RequestError?) -> Unit)?>() }
