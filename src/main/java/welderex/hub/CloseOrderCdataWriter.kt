/*
 * Fills cdata for closing an order with the action close and the given order id.
 */
package welderex.hub

import org.json.JSONObject

internal class CloseOrderCdataWriter(private val orderId: String): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", "close")
        cdata.put("order_id", orderId)
    }
}
