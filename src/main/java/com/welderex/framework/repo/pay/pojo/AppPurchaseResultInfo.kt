package com.welderex.framework.repo.pay.pojo

/**
 * Outcome of one purchase, handed to the purchase callback.
 */
class AppPurchaseResultInfo(val orderId: String?, val payStatus: Boolean) {
    var hasShowPurchasedDialog = false
}
