package com.welderex.tools

/**
 * WebSocket message as the native coder of WelderexAsrTool returns it: the bytes to send or the
 * decoded message id, the "cmd=event" entries and the other keyed parts.
 */
class AppSocketMessageInfo(
    val data: ByteArray?,
    val msgId: String?,
    val cmdMsgList: ArrayList<String>?,
    val nonCmdMsgHashMap: HashMap<String, ByteArray>?,
)
