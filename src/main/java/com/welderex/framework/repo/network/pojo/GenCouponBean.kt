/*
 * Holds a generated-coupon answer whose list nests beans of the same type. isCouponValid checks
 * only the first nested entry, so an empty or null list with an empty appcoupon counts as invalid.
 */
package com.welderex.framework.repo.network.pojo

import com.welderex.framework.repo.db.pojo.AppPromotionInfo

class GenCouponBean : AppBaseRequestBean() {
    var nid: String? = null

    var grant: String? = null

    var price: String? = null

    var discount: String? = null

    var appcoupon: String? = null

    var applyall: String? = null

    var applylist: List<AppPromotionInfo.LimitPurchaseOptionInfo>? = null

    var list: List<GenCouponBean>? = null

    /**
     * Only state 1 counts as success; every other value, including the default 0, is a failure.
     */
    fun isSuccess(): Boolean = state == 1

    /** A coupon is held directly or by the first list entry. */
    fun isCouponValid(): Boolean = !appcoupon.isNullOrEmpty() || !list?.firstOrNull()?.appcoupon.isNullOrEmpty()
}
