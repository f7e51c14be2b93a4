/*
 * Adds the stored md5 of the price_detail resource under the price cache key. Nothing is added
 * when no resource or md5 is stored.
 */
package welderex.hub

import org.json.JSONObject

internal object PriceDetailMd5Writer : Function1<JSONObject, Unit> {

    override fun invoke(cdata: JSONObject) {
        val res = ModuleStorage.getResourceInfo(HomeStructCache.priceKey(), "price_detail")
        val resMd5 = res?.resValueMd5
        if (!resMd5.isNullOrEmpty()) {
            cdata.put("md5", resMd5)
        }
    }
}
