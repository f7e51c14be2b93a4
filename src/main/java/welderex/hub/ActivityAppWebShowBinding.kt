/*
 * Binds activity_app_web_show: a toolbar row with back image, title and close image, a FrameLayout
 * container and a loading row. All six views are found by id in bind and handed to the private
 * constructor.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for activity_app_web_show.xml
 */
class ActivityAppWebShowBinding private constructor(
    private val rootView: View,
    val llToolbar: LinearLayout,
    val ivBack: ImageView,
    val tvTitle: TextView,
    val ivClose: ImageView,
    val flContainer: FrameLayout,
    val llLoading: LinearLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAppWebShowBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityAppWebShowBinding =
            bind(inflater.inflate(R.layout.activity_app_web_show, parent, attachToParent))

        /**
         * Each lookup is forced with !!, so a layout without one of the six ids throws a
         * NullPointerException here. Both inflate overloads only inflate and then call bind, so
         * this is where every lookup happens.
         */
        @JvmStatic
        fun bind(view: View) = ActivityAppWebShowBinding(
            view,
            view.findViewById<LinearLayout>(R.id.llToolbar)!!,
            view.findViewById<ImageView>(R.id.ivBack)!!,
            view.findViewById<TextView>(R.id.tvTitle)!!,
            view.findViewById<ImageView>(R.id.ivClose)!!,
            view.findViewById<FrameLayout>(R.id.flContainer)!!,
            view.findViewById<LinearLayout>(R.id.llLoading)!!,
        )
    }
}
