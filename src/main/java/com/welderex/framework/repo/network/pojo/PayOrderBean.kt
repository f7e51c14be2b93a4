/*
 * Parses an order answer into an immutable bean without extending the base envelope. Text that
 * fails to parse yields state 0 with every other field null.
 */
package com.welderex.framework.repo.network.pojo

import org.json.JSONObject

/**
 * Answer of order.php: state 4 = already paid; orderData carries the payment content.
 */
class PayOrderBean(val state: Int, val msg: String?, val orderId: String?, val orderData: JSONObject?) {
    companion object {
        fun parse(answer: String?): PayOrderBean {
            // Any exception from parsing a malformed answer returns early with the fallback bean,
            // so parse never throws.
            val json = try {
                JSONObject(answer ?: "")
            } catch (e: Exception) {
                return PayOrderBean(0, null, null, null)
            }
            // Missing keys give state 0 and null for msg, orderId and orderData, because these opt
            // getters fall back to those values.
            return PayOrderBean(
                json.optInt("state"), json.optString("msg", null), json.optString("orderId", null),
                json.optJSONObject("orderData")
            )
        }
    }
}
