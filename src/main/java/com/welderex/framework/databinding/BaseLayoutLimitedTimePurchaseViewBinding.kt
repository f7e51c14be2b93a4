/*
 * Binds the limited-time purchase layout by holding its root view and the four child views looked
 * up by id. Callers either inflate a fresh view or bind one that already exists.
 */
package com.welderex.framework.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for base_layout_limited_time_purchase_view.xml
 */
class BaseLayoutLimitedTimePurchaseViewBinding private constructor(
    private val rootView: View,
    val bgLimitedTime: View,
    val tvLimitedCountdown: TextView,
    val tvLimitedPurchaseNow: TextView,
    val tvLimitedMoreCoupon: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BaseLayoutLimitedTimePurchaseViewBinding {
            // The view is always inflated unattached and then added by hand, so a true
            // attachToParent with a null parent returns an unattached binding.
            val view = inflater.inflate(R.layout.base_layout_limited_time_purchase_view, parent, false)
            if (attachToParent) {
                parent?.addView(view)
            }
            return bind(view)
        }

        /**
         * Each lookup is forced non-null, so a layout lacking any of these ids throws
         * NullPointerException here.
         */
        @JvmStatic
        fun bind(view: View) = BaseLayoutLimitedTimePurchaseViewBinding(
            view,
            view.findViewById<View>(R.id.bgLimitedTime)!!,
            view.findViewById<TextView>(R.id.tvLimitedCountdown)!!,
            view.findViewById<TextView>(R.id.tvLimitedPurchaseNow)!!,
            view.findViewById<TextView>(R.id.tvLimitedMoreCoupon)!!,
        )
    }
}
