/*
 * Typed access to the spreading-app list item views. inflate always inflates detached, then adds
 * the view to the parent itself when asked. It looks up all five views, and a missing view fails
 * with a NullPointerException.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.ui.view.AppCircleProgressBar

/**
 * ViewBinding for base_layout_item_spreading_app.xml
 */
class BaseLayoutItemSpreadingAppBinding private constructor(
    private val rootView: View,
    val titleView: TextView,
    val summaryView: TextView,
    val iconView: ImageView,
    val promotionView: View,
    val progressView: AppCircleProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BaseLayoutItemSpreadingAppBinding {
            // With false, inflate returns the item's own root rather than the parent, so the
            // lookups below search the item. The parent still supplies layout params.
            val view = inflater.inflate(R.layout.base_layout_item_spreading_app, parent, false)
            // Attaching happens here, by hand; with a null parent the flag has no effect.
            if (attachToParent) parent?.addView(view)
            return BaseLayoutItemSpreadingAppBinding(
                view,
                view.findViewById(R.id.titleView)!!,
                view.findViewById(R.id.summaryView)!!,
                view.findViewById(R.id.iconView)!!,
                view.findViewById(R.id.promotionView)!!,
                view.findViewById(R.id.progressView)!!,
            )
        }
    }
}
