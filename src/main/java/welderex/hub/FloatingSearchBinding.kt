/*
 * Wraps the view inflated from R.layout.floating_search and gives typed access to its two
 * FrameLayout containers; inflate creates the view and hands it to bind, which looks both
 * containers up once.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for floating_search.xml
 */
class FloatingSearchBinding private constructor(
    private val rootView: View,
    val floatingSearchContentContainer: FrameLayout,
    val searchContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FloatingSearchBinding =
            bind(inflater.inflate(R.layout.floating_search, parent, attachToParent))

        /**
         * Each lookup ends in !!, so a view lacking either id throws NullPointerException here
         * rather than at first use.
         */
        @JvmStatic
        fun bind(view: View) = FloatingSearchBinding(
            view,
            view.findViewById<FrameLayout>(R.id.floatingSearchContentContainer)!!,
            view.findViewById<FrameLayout>(R.id.searchContainer)!!,
        )
    }
}
