/*
 * Fills cdata to report a purchase. The order id is always set, while grant and grants are added
 * only when non-empty.
 */
package welderex.hub

import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseTokenCdataWriter(
    private val purchaseToken: String,
    private val orderId: String,
    private val grant: String?,
    private val grants: List<String>?
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        // JSONObject(String) throws JSONException when purchaseToken is not JSON object text, and
        // then nothing after this line runs.
        cdata.put("purchaseTokenData", JSONObject(purchaseToken))
        cdata.put("order_id", orderId)
        if (!grant.isNullOrEmpty()) {
            cdata.put("grant", grant)
        }
        if (!grants.isNullOrEmpty()) {
            val des = JSONArray()
            grants.forEach { grant -> des.put(grant) }
            cdata.put("grants", des)
        }
    }
}
