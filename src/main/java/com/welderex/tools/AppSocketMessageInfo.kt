package com.welderex.tools

/**
 * One WebSocket frame: data = the bytes sent, msgId = its id; on receive the "k=v" cmd entries
 * and the other named parts.
 */
class AppSocketMessageInfo(
    val data: ByteArray? = null,
    val msgId: String? = null,
    val cmdMsgList: List<String>? = null,
    val nonCmdMsgHashMap: HashMap<String, ByteArray?>? = null
)
