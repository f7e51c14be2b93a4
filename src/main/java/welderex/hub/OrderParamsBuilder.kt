/*
 * Fills an order request with grant, videoid, kc and dtype, plus the cert from the order info
 * looked up by grant.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import org.json.JSONObject

internal class OrderParamsBuilder(
    private val grant: String,
    private val videoId: String,
    private val kc: String,
    private val dtype: String
) :
    Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("grant", grant)
        cdata.put("videoid", videoId)
        cdata.put("kc", kc)
        WelderexAppAuthApi.getOrderInfo(grant).also {
            // A missing order info gives a null cert.
            cdata.put("cert", it?.cert)
        }
        cdata.put(
            "dtype", dtype
        )
    }
}
