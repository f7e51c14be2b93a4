package com.welderex.request.constant

/**
 * Answer mode of a stream request, sent as "response_mode".
 */
enum class AppRspMode(val value: String) {
    RESPONSE_MODE_STREAMING("streaming"),
    RESPONSE_MODE_BLOCKING("blocking")
}
