/*
 * Binds the limited-time purchase layout to typed view fields. Both inflate overloads end in bind,
 * which resolves every view by ID once, so callers read fields instead of repeating lookups. The
 * instance holds views only and no state of its own.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for limit_time_purchase.xml
 */
class LimitTimePurchaseBinding private constructor(
    private val rootView: View,
    val contentDialogBody: ConstraintLayout,
    val contentDialogBodyCountdownEnd: ConstraintLayout,
    val contentToCouponInflated: LinearLayout,
    val layoutPriceInfo: LinearLayout,
    val llCouponInflatedFeedback: LinearLayout,
    val llCouponInflatedShare: LinearLayout,
    val ivClose: ImageView,
    val tsAppCouponPrice: TextSwitcher,
    val btnToBuy: TextView,
    val btnToBuyCountdownEnd: TextView,
    val btnToCancelCountdownEnd: TextView,
    val btnToSwell: TextView,
    val btnCouponInflated: TextView,
    val actionCouponInflatedFeedback: TextView,
    val actionCouponInflatedShare: TextView,
    val tvAppCouponName: TextView,
    val tvAppCouponNameCountdownEnd: TextView,
    val tvAppCouponOriginalPrice: TextView,
    val tvAppCouponOriginalPriceCountdownEnd: TextView,
    val tvAppCouponPriceChange: TextView,
    val tvAppCouponPriceCurrent: TextView,
    val tvAppCouponPriceMax: TextView,
    val tvAppCouponPriceMaxCountdownEnd: TextView,
    val tvCountdown: TextView,
    val tvCountdownEndTitle: TextView,
    val tvCountdownHour: TextView,
    val tvCountdownMinute: TextView,
    val tvCountdownSecond: TextView,
    val tvCouponInflatedFeedback: TextView,
    val tvCouponInflatedShare: TextView,
    val tvCouponInflatedTip: TextView,
    val tvTopTitle: TextView,
) : ViewBinding {
    /**
     * Returns the view bind received, which is the inflated layout root when the binding comes
     * from inflate with attachToParent false.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * With no parent, the layout root comes back unattached and its XML layout_ attributes
         * have no parent to build LayoutParams from, so whoever adds it must size it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LimitTimePurchaseBinding = inflate(inflater, null, false)

        /**
         * With attachToParent true, LayoutInflater.inflate returns the parent rather than the
         * layout root, so bind would search the parent and rootView would be the parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LimitTimePurchaseBinding =
            bind(inflater.inflate(R.layout.limit_time_purchase, parent, attachToParent))

        /**
         * Each lookup ends in !!, so a layout lacking any of these IDs fails here rather than on
         * first use; lookups search the whole subtree and take the first match, so IDs must be
         * unique within it.
         */
        @JvmStatic
        fun bind(view: View) = LimitTimePurchaseBinding(
            view,
            view.findViewById<ConstraintLayout>(R.id.contentDialogBody)!!,
            view.findViewById<ConstraintLayout>(R.id.contentDialogBodyCountdownEnd)!!,
            view.findViewById<LinearLayout>(R.id.contentToCouponInflated)!!,
            view.findViewById<LinearLayout>(R.id.layoutPriceInfo)!!,
            view.findViewById<LinearLayout>(R.id.llCouponInflatedFeedback)!!,
            view.findViewById<LinearLayout>(R.id.llCouponInflatedShare)!!,
            view.findViewById<ImageView>(R.id.ivClose)!!,
            view.findViewById<TextSwitcher>(R.id.tsAppCouponPrice)!!,
            view.findViewById<TextView>(R.id.btnToBuy)!!,
            view.findViewById<TextView>(R.id.btnToBuyCountdownEnd)!!,
            view.findViewById<TextView>(R.id.btnToCancelCountdownEnd)!!,
            view.findViewById<TextView>(R.id.btnToSwell)!!,
            view.findViewById<TextView>(R.id.btnCouponInflated)!!,
            view.findViewById<TextView>(R.id.actionCouponInflatedFeedback)!!,
            view.findViewById<TextView>(R.id.actionCouponInflatedShare)!!,
            view.findViewById<TextView>(R.id.tvAppCouponName)!!,
            view.findViewById<TextView>(R.id.tvAppCouponNameCountdownEnd)!!,
            view.findViewById<TextView>(R.id.tvAppCouponOriginalPrice)!!,
            view.findViewById<TextView>(R.id.tvAppCouponOriginalPriceCountdownEnd)!!,
            view.findViewById<TextView>(R.id.tvAppCouponPriceChange)!!,
            view.findViewById<TextView>(R.id.tvAppCouponPriceCurrent)!!,
            view.findViewById<TextView>(R.id.tvAppCouponPriceMax)!!,
            view.findViewById<TextView>(R.id.tvAppCouponPriceMaxCountdownEnd)!!,
            view.findViewById<TextView>(R.id.tvCountdown)!!,
            view.findViewById<TextView>(R.id.tvCountdownEndTitle)!!,
            view.findViewById<TextView>(R.id.tvCountdownHour)!!,
            view.findViewById<TextView>(R.id.tvCountdownMinute)!!,
            view.findViewById<TextView>(R.id.tvCountdownSecond)!!,
            view.findViewById<TextView>(R.id.tvCouponInflatedFeedback)!!,
            view.findViewById<TextView>(R.id.tvCouponInflatedShare)!!,
            view.findViewById<TextView>(R.id.tvCouponInflatedTip)!!,
            view.findViewById<TextView>(R.id.tvTopTitle)!!,
        )
    }
}
