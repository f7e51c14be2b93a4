/*
 * Typed access to the title and description views of the permission description layout.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for base_layout_permission_desc.xml
 */
class BaseLayoutPermissionDescBinding private constructor(
    private val rootView: View,
    val tvTitle: TextView,
    val tvDesc: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BaseLayoutPermissionDescBinding =
            bind(inflater.inflate(R.layout.base_layout_permission_desc, parent, attachToParent))

        /**
         * The given view's subtree must contain both ids; otherwise !! throws a
         * NullPointerException.
         */
        @JvmStatic
        fun bind(view: View) = BaseLayoutPermissionDescBinding(
            view, view.findViewById<TextView>(R.id.tvTitle)!!, view.findViewById<TextView>(R.id.tvDesc)!!)
    }
}
