package welderex.hub

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * ViewBinding for the optional layout search_bar.xml may include as included_layout
 */
class ExtraFieldBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = ExtraFieldBinding(view)
    }
}
