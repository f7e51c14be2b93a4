/*
 * Binds the member service policy layout: inflate passes the inflated view to bind, which looks up
 * the check image and policy text by ID. Either lookup failing throws a NullPointerException at
 * once, so the layout must contain both IDs.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for layout_welderex_member_service_policy.xml
 */
class LayoutWelderexMemberServicePolicyBinding private constructor(
    private val rootView: View,
    val ivCheck: ImageView,
    val tvPolicy: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutWelderexMemberServicePolicyBinding =
            bind(inflater.inflate(R.layout.layout_welderex_member_service_policy, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = LayoutWelderexMemberServicePolicyBinding(
            view,
            view.findViewById<ImageView>(R.id.ivCheck)!!,
            view.findViewById<TextView>(R.id.tvPolicy)!!,
        )
    }
}
