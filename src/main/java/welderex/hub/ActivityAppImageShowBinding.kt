/*
 * Binds activity_app_image_show: a ViewPager, back and close images and a CirclePageIndicator.
 * Each is looked up by id with !! in bind, so a layout missing one throws before the binding
 * exists.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.viewpagerindicator.CirclePageIndicator

/**
 * ViewBinding for activity_app_image_show.xml
 */
class ActivityAppImageShowBinding private constructor(
    private val rootView: View,
    val viewPager: ViewPager,
    val ivImageBack: ImageView,
    val ivClose: ImageView,
    val indicator: CirclePageIndicator,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAppImageShowBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityAppImageShowBinding =
            bind(inflater.inflate(R.layout.activity_app_image_show, parent, attachToParent))

        /**
         * Unlike the account bindings, the lookups happen here and are passed to the private
         * constructor in its parameter order. bind also accepts a view that was inflated
         * elsewhere, not only one from inflate.
         */
        @JvmStatic
        fun bind(view: View) = ActivityAppImageShowBinding(
            view,
            view.findViewById<ViewPager>(R.id.viewPager)!!,
            view.findViewById<ImageView>(R.id.ivImageBack)!!,
            view.findViewById<ImageView>(R.id.ivClose)!!,
            view.findViewById<CirclePageIndicator>(R.id.indicator)!!,
        )
    }
}
