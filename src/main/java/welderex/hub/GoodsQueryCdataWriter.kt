/*
 * Fills cdata for a goods query with the action get plus the payment type, goods id, quantity and
 * address id. Every field is written on each call.
 */
package welderex.hub

import org.json.JSONObject

internal class GoodsQueryCdataWriter(
    private val ctype: String,
    private val goodsId: String,
    private val quantity: Int,
    private val addressId: String
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", "get")
        cdata.put("ctype", ctype)
        cdata.put("goods_id", goodsId)
        cdata.put("quantity", quantity)
        cdata.put("address_id", addressId)
    }
}
