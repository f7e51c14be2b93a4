/*
 * Declares the purchase operations that an implementation must provide. A purchase can start from
 * one grant with coupon options, from an explicit integer price, or from a list of grants. Each
 * start reports its outcome as an AppPurchaseResultInfo through an optional callback. Further
 * methods restore earlier purchases and accept forwarded activity results and generic purchase
 * events.
 */
package welderex.hub

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.welderex.framework.repo.pay.pojo.AppPurchaseResultInfo
import org.json.JSONArray

interface PurchaseFlow {

    fun startPurchase(
        activity: FragmentActivity?,
        grant: String?,
        ctype: String?,
        priceText: String?,
        quantity: String?,
        unlimited: Boolean?,
        coupons: JSONArray?,
        upcoupon: Boolean,
        appcoupon: String?,
        upcouponCert: String?,
        mPurchaseCallback: ((AppPurchaseResultInfo) -> Unit)?
    )

    /**
     * Unlike the other two start methods, this one takes non-null grant, ctype and priceText and
     * an Int price, with no coupon or quantity options.
     */
    fun startPurchaseByPrice(
        activity: FragmentActivity?,
        grant: String,
        price: Int,
        ctype: String,
        priceText: String,
        callback: ((AppPurchaseResultInfo) -> Unit)?
    )

    fun startPurchaseWithGrants(
        activity: FragmentActivity?,
        grants: List<String>?,
        ctype: String?,
        priceText: String?,
        quantity: String?,
        unlimited: Boolean?,
        coupons: JSONArray?,
        upcoupon: Boolean,
        appcoupon: String?,
        upcouponCert: String?,
        mPurchaseCallback: ((AppPurchaseResultInfo) -> Unit)?
    )
    
    fun restorePurchases(activity: FragmentActivity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onPurchaseEvent(event: Any?)
}
