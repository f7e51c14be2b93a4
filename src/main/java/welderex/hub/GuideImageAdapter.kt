/*
 * Pager adapter that shows one image page per name in dataList, turning each splash resource name
 * into a guide resource name. Lifting a finger on any image closes the hosting activity. Pages are
 * plain inflated views, added and removed directly and matched to their page objects by identity.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.api.WelderexAppResApi
import com.welderex.framework.api.WelderexAppUiApi

class GuideImageAdapter(context: Activity, private val dataList: ArrayList<String>?) : PagerAdapter() {

    private val activity: Activity = context

    override fun getCount(): Int {
        return if (dataList == null) 0 else dataList.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = View.inflate(activity, R.layout.item_guide, null)
        val imageView = v.findViewById<ImageView>(R.id.iv_guide)!!
        // The order matters: "splashBig" is replaced before "splash", or it would become
        // "guideBig"; for example, "splashBig_1.png" becomes "guide_1". Each entry must contain a
        // dot, because indexOf returns -1 otherwise and substring throws.
        var fileName = dataList!![position].replace("splashBig", "guide")
        fileName = fileName.replace("splash", "guide")
        fileName = fileName.substring(0, fileName.indexOf("."))
        var resId = WelderexAppResApi.getDrawableIdByName(fileName)
        // A non-positive drawable id falls back to a mipmap lookup under the same name.
        if (resId <= 0) {
            resId = WelderexAppResApi.getMipmapIdByName(fileName)
        }
        WelderexAppUiApi.loadResImage(imageView, resId)
        imageView.setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                activity.finish()
                return@setOnTouchListener false
            }
            // Returning true for other events consumes ACTION_DOWN, which Android requires before
            // a later ACTION_UP reaches this listener.
            true
        }
        container.addView(v, 0)
        return v
    }

    override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
