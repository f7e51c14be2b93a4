/*
 * Fills a cancel-order request's cdata. A null orderId leaves order_id out, because org.json
 * removes a key that is put with null.
 */
package welderex.hub

import org.json.JSONObject

internal class CancelOrderCdataWriter(private val orderId: String?): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", "cancel")
        cdata.put("nowwp", 1)
        cdata.put("order_id", orderId)
    }
}
