package com.welderex.plugin.zhy.huaweiapi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.welderex.log.api.WelderexLogApi

/**
 * Huawei IAP requests, each reported through an IapApiCallback.
 */
object IapRequestHelper {

    fun createPurchaseIntent(
        activity: Activity,
        client: IapClient,
        productId: String,
        developerPayload: String?,
        priceType: Int,
        callback: IapApiCallback<PurchaseIntentResult>
    ) {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = priceType
        req.developerPayload = developerPayload
        client.createPurchaseIntent(req)
            .addOnSuccessListener { callback.onSuccess(it) }
            .addOnFailureListener { callback.onFail(it) }
    }

    fun obtainOwnedPurchases(
        client: IapClient,
        priceType: Int,
        continuationToken: String?,
        callback: IapApiCallback<OwnedPurchasesResult>
    ) {
        val req = OwnedPurchasesReq()
        req.priceType = priceType
        req.continuationToken = continuationToken
        client.obtainOwnedPurchases(req)
            .addOnSuccessListener { callback.onSuccess(it) }
            .addOnFailureListener { callback.onFail(it) }
    }

    /**
     * Opens the subscription management page of the Huawei app market for the product.
     */
    fun showSubscription(activity: Activity?, productId: String?) {
        if (activity == null) return
        try {
            val uri = Uri.parse("pay://com.huawei.hwid.external/subscriptions?sku=${productId ?: ""}")
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            WelderexLogApi.exception("IapRequestHelper", e)
        }
    }
}
