/*
 * Builds cdata for a purchase-order query from the grants, the payment type and the optional
 * settings, adding each optional field only when it is set. When appcoupon is null, it may also
 * attach the nid and coupon of a limited-time promotion for the first grant. That happens only if
 * the promotion applies to every option or matches this grant, unlimited flag and quantity.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo.LimitPurchaseOptionInfo
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseQueryCdataWriter(
    private val grants: List<String>,
    private val ctype: String,
    private val quantity: String?,
    private val coupons: JSONArray?,
    private val unlimited: Boolean?,
    private val upcoupon: Boolean,
    private val upcouponCert: String?,
    private val appcoupon: String?
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", "get")
        cdata.put("nowwp", 1)
        cdata.put("vivopay", 2)
        val des = JSONArray()
        grants.forEach { des.put(it) }
        cdata.put("grants", des)
        cdata.put("ctype", ctype)
        if (!quantity.isNullOrEmpty()) {
            cdata.put("quantity", quantity)
        }
        // Elvis binds tighter than >, so coupons go in only when the array is non-null and holds
        // at least one entry.
        if (coupons?.length() ?: 0 > 0) {
            cdata.put("coupons", coupons)
        }
        if (ctype == "alipay") {
            cdata.put("alipay", 2)
        }
        if (ctype == "huaweipay" || ctype == "huawei_agreement") {
            cdata.put("huaweipay", 6)
        }
        if (unlimited != null) {
            cdata.put("unlimited", unlimited)
        }

        val orderInfo = WelderexAppAuthApi.getOrderInfo(WelderexAppEnvApi.appGrant)
        if (orderInfo != null) {
            cdata.put("cert", orderInfo.cert)
            cdata.put("grant", orderInfo.grant)
        }

        if (upcoupon) {
            cdata.put("upcoupon", true)
        }
        if (!upcouponCert.isNullOrEmpty()) {
            cdata.put("upcouponCert", upcouponCert)
        }

        // A non-empty appcoupon is sent as given. An empty string sends no coupon and skips the
        // promotion lookup, which only a null appcoupon triggers.
        if (!appcoupon.isNullOrEmpty()) {
            cdata.put("appcoupon", appcoupon)
        } else if (appcoupon == null) {
            if (WelderexAppEnvApi.isLimitedTimeDiscountSupported) {
                val match = PromotionManager.getCouponData(grants.first())
                if (match != null) {
                    // When applyall is not "1", the promotion covers only its listed options, so
                    // one of them must match.
                    if (match.applyall != "1") {
                        var find: LimitPurchaseOptionInfo? = null
                        match.applylist?.let {
                            it.forEach {
                                val option = it as LimitPurchaseOptionInfo
                                // E.g. a null unlimited matches an option whose unlimited is null
                                // or false, and quantity "3" matches option.quantity 3 through
                                // toString. return@let stops at the first match.
                                if ((option.grant == grants.get(0)) && ((unlimited ?: false) == (option.unlimited ?: false)) && (option.quantity?.toString() == quantity)) {
                                    find = option
                                    return@let
                                }
                            }
                        }
                        // With no matching option the method returns early, so cdata keeps the
                        // fields set above but gets no nid or appcoupon.
                        if (find == null) {
                            WelderexLogApi.dLog("[limit-time] order() coupon not match nid=${match.nid} applyall=${match.applyall} grant=${grants.get(0)} unlimited=${unlimited} quantity=${quantity}")
                            return
                        }
                    }

                    // The two fields go in together, so a promotion missing either one adds
                    // neither.
                    if (!match.appcoupon.isNullOrEmpty() && !match.nid.isNullOrEmpty()) {
                        cdata.put("nid", match.nid)
                        cdata.put("appcoupon", match.appcoupon)
                    }
                }
            }
        }

    }
}
