package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/** View binding of layout user_policy_agree_dialog. */
class UserPolicyAgreeDialogBinding private constructor(
    private val rootView: View,
    val agreementText: TextView,
    val agreeButton: Button,
    val disagreeButton: Button,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UserPolicyAgreeDialogBinding =
            bind(inflater.inflate(R.layout.user_policy_agree_dialog, parent, attachToParent))

        @JvmStatic
        fun bind(v: View) = UserPolicyAgreeDialogBinding(
            v, v.findViewById<TextView>(R.id.agreementText)!!, v.findViewById<Button>(R.id.agreeButton)!!,
            v.findViewById<Button>(R.id.disagreeButton)!!)
    }
}
