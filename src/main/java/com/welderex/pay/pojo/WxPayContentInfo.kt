package com.welderex.pay.pojo

/**
 * WeChat pay request fields carried in an order's content.
 */
class WxPayContentInfo {
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var packagevalue: String? = null
    var noncestr: String? = null
    var timestamp: Long = 0
    var sign: String? = null
}
