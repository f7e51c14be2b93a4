/*
 * Binds the QR payment dialog layout: inflate inflates it and passes the root to bind, which looks
 * up the QR image, the refresh view and the price text once and keeps them as fields.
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
 * ViewBinding for dialog_qr_pay.xml
 */
class DialogQrPayBinding private constructor(
    private val rootView: View,
    val ivQrCode: ImageView,
    val layoutRefresh: View,
    val tvPrice: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogQrPayBinding =
            bind(inflater.inflate(R.layout.dialog_qr_pay, parent, attachToParent))

        /**
         * Each lookup is asserted non-null, so a layout missing any of the three ids throws here,
         * not at first use.
         */
        @JvmStatic
        fun bind(view: View) = DialogQrPayBinding(
            view,
            view.findViewById<ImageView>(R.id.ivQrCode)!!,
            view.findViewById<View>(R.id.layoutRefresh)!!,
            view.findViewById<TextView>(R.id.tvPrice)!!,
        )
    }
}
