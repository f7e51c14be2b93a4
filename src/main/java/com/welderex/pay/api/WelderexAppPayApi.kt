package com.welderex.pay.api

import android.content.Intent

import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity

import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.pay.pojo.AppPurchaseResultInfo

import welderex.hub.PayManager
import welderex.hub.PayMessages
import welderex.hub.PurchaseFlow

import kotlin.math.abs

import org.json.JSONArray

/**
 * All three start methods share one timestamp, so starting any purchase blocks every other start
 * for 2000 ms.
 */
object WelderexAppPayApi {
    private var daoPay: PurchaseFlow? = null
    private const val PAY_INTERVAL_IN_MILLIS = 2000L
    private var lastPayTimeInMillis = 0L

    /**
     * Created on first access and reused after that, so the Huawei and WeChat callbacks reach the
     * same PurchaseFlow that started the purchase.
     */
    private val daoPayService: PurchaseFlow? get() {
        if (daoPay == null) {
            daoPay = PayManager()
        }
        return daoPay
    }

    fun startPay(
        activity: FragmentActivity?,
        grant: String?,
        ctype: String?,
        priceText: String? = null,
        quantity: String? = null,
        unlimited: Boolean? = null,
        coupons: JSONArray? = null,
        upcoupon: Boolean = false,
        appcoupon: String? = null,
        upcouponCert: String? = null,
        payCallback: ((AppPurchaseResultInfo?) -> Unit)?
    ) {
        // abs() also rejects calls after the clock moves back: last=10000 and now=9000 give 1000 <
        // 2000. A rejected call shows a toast and never invokes payCallback.
        if (abs(System.currentTimeMillis() - lastPayTimeInMillis) < PAY_INTERVAL_IN_MILLIS) {
            WelderexAppUiApi.showToast(PayMessages.payTooFrequent)
            return
        }
        // The time is stamped before the purchase starts, so a second tap within 2000 ms is
        // refused whatever this one returns.
        lastPayTimeInMillis = System.currentTimeMillis()
        daoPayService?.startPurchase(
            activity,
            grant,
            ctype,
            priceText,
            quantity,
            unlimited,
            coupons,
            upcoupon,
            appcoupon,
            upcouponCert,
            payCallback
        )
    }

    fun startPayForGoods(
        activity: FragmentActivity?,
        goodsId: String,
        price: Int,
        addressId: String,
        ctype: String,
        payCallback: ((AppPurchaseResultInfo?) -> Unit)?
    ) {
        // Same throttle and shared timestamp as startPay.
        if (abs(System.currentTimeMillis() - lastPayTimeInMillis) < PAY_INTERVAL_IN_MILLIS) {
            WelderexAppUiApi.showToast(PayMessages.payTooFrequent)
            return
        }
        lastPayTimeInMillis = System.currentTimeMillis()
        daoPayService?.startPurchaseByPrice(activity, goodsId, price, addressId, ctype, payCallback)
    }

    fun startPay(
        activity: FragmentActivity?,
        grants: List<String>?,
        ctype: String?,
        priceText: String? = null,
        quantity: String? = null,
        unlimited: Boolean? = null,
        coupons: JSONArray? = null,
        upcoupon: Boolean = false,
        appcoupon: String? = null,
        upcouponCert: String? = null,
        payCallback: ((AppPurchaseResultInfo?) -> Unit)?
    ) {
        // Same throttle and shared timestamp as the other start methods.
        if (abs(System.currentTimeMillis() - lastPayTimeInMillis) < PAY_INTERVAL_IN_MILLIS) {
            WelderexAppUiApi.showToast(PayMessages.payTooFrequent)
            return
        }
        lastPayTimeInMillis = System.currentTimeMillis()
        daoPayService?.startPurchaseWithGrants(
            activity,
            grants,
            ctype,
            priceText,
            quantity,
            unlimited,
            coupons,
            upcoupon,
            appcoupon,
            upcouponCert,
            payCallback
        )
    }

    /**
     * Passes the host activity's result to the shared PurchaseFlow.
     */
    fun onHuaweiPayCallBack(requestCode: Int, resultCode: Int, data: Intent?) =
        daoPayService?.onActivityResult(requestCode, resultCode, data)

    fun onWeixinPayCallBack(o: Any?) {
        daoPayService?.onPurchaseEvent(o)
    }

    @UiThread
    fun startPayService(activity: FragmentActivity) {
        daoPayService?.restorePurchases(activity)
    }
}
