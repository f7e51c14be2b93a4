/*
 * Gives typed access to the views of R.layout.fragment_input_panel: inflate inflates the layout
 * and passes the result to bind, which looks up nine children by id and hands them to the private
 * constructor, so a binding exists only with every child found.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for fragment_input_panel.xml
 */
class FragmentInputPanelBinding private constructor(
    private val rootView: View,
    val contentInputPanel: FrameLayout,
    val contentWildcard: View,
    val ivInputAsr: ImageView,
    val ivInputHelp: ImageView,
    val ivInputHwr: ImageView,
    val ivInputKeyboard: ImageView,
    val ivInputMark: TextView,
    val ivInputOcr: ImageView,
    val ivInputStar: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * When attachToParent is true, LayoutInflater.inflate returns parent rather than the new
         * view, so getRoot then answers parent and the lookups search the whole parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInputPanelBinding =
            bind(inflater.inflate(R.layout.fragment_input_panel, parent, attachToParent))

        /**
         * ivInputMark and ivInputStar are looked up as TextView; a missing id fails on !! with
         * NullPointerException, and a view of another type fails with ClassCastException when
         * passed to the constructor.
         */
        @JvmStatic
        fun bind(view: View) = FragmentInputPanelBinding(
            view,
            view.findViewById<FrameLayout>(R.id.contentInputPanel)!!,
            view.findViewById<View>(R.id.contentWildcard)!!,
            view.findViewById<ImageView>(R.id.ivInputAsr)!!,
            view.findViewById<ImageView>(R.id.ivInputHelp)!!,
            view.findViewById<ImageView>(R.id.ivInputHwr)!!,
            view.findViewById<ImageView>(R.id.ivInputKeyboard)!!,
            view.findViewById<TextView>(R.id.ivInputMark)!!,
            view.findViewById<ImageView>(R.id.ivInputOcr)!!,
            view.findViewById<TextView>(R.id.ivInputStar)!!,
        )
    }
}
