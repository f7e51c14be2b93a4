package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for user_complaint.xml
 */
class UserComplaintBinding private constructor(
    private val rootView: View,
    val closeButton: TextView,
    val phoneView: TextView,
    val emailView: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): UserComplaintBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UserComplaintBinding =
            bind(inflater.inflate(R.layout.user_complaint, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = UserComplaintBinding(
            view,
            view.findViewById<TextView>(R.id.closeButton)!!,
            view.findViewById<TextView>(R.id.phoneView)!!,
            view.findViewById<TextView>(R.id.emailView)!!,
        )
    }
}
