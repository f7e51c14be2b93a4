/*
 * Groups a request's success value with its error code and message.
 */
package com.welderex.request.pojo

class WebSocketResult {
    class RequestSuccess<T>(val value: T?)

    class RequestError(val code: Int, val msg: String?)
}
