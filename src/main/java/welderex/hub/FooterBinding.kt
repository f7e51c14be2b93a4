/*
 * Wraps an already inflated footer view; there is no inflate, and bind stores the given view
 * without looking up any child.
 */
package welderex.hub

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * ViewBinding for footer.xml (included by search_bar.xml)
 */
class FooterBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FooterBinding(view)
    }
}
