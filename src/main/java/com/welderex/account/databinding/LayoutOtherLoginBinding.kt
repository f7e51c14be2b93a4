/*
 * Hand-written ViewBinding: inflate builds the layout and adds it to the parent only when asked,
 * and the constructor looks up every view at once. Each required view is asserted with !!, so a
 * layout without one of these ids fails with a NullPointerException when the binding is made. The
 * privacy group is optional and is null when its container is absent.
 */
package com.welderex.account.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/** ViewBinding of layout_other_login (OtherLoginView). */
class LayoutOtherLoginBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Looks its three views up inside the given container, not in the whole layout.
     */
    class Privacy(root: View) {
        val agreementText: TextView = root.findViewById<TextView>(R.id.agreementText)!!
        val privacyText: TextView = root.findViewById<TextView>(R.id.privacyText)!!
        val checkBox: CheckBox = root.findViewById<CheckBox>(R.id.cb_auto_agree)!!
    }

    val rvChannels: RecyclerView = rootView.findViewById<RecyclerView>(R.id.rvChannels)!!
    val tvOtherLoginTips: TextView = rootView.findViewById<TextView>(R.id.tvOtherLoginTips)!!
    val flashmobButton: View = rootView.findViewById<View>(R.id.flashmobButton)!!
    val normalLoginButton: View = rootView.findViewById<View>(R.id.normalLoginButton)!!
    val mobileLoginButton: View = rootView.findViewById<View>(R.id.mobileLoginButton)!!
    /** Absent from this layout: the hosting screen shows the agreement row. */
    val privacy: Privacy? = rootView.findViewById<View>(R.id.privacy_agree_container)?.let { Privacy(it) }

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): LayoutOtherLoginBinding {
            // Inflating against the parent without attaching gives the root the parent's layout
            // params while the binding's root stays the layout's own top view. With attach true
            // but no parent, nothing is added.
            val root = inflater.inflate(R.layout.layout_other_login, parent, false)
            if (attach) parent?.addView(root)
            return LayoutOtherLoginBinding(root)
        }
    }
}
