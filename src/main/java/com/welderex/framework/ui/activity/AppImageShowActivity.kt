/*
 * Shows a full-screen pager of images received in the intent extra "app_extra_images" as a list of
 * AppImageInfo. initViews binds the inner ZoomImageAdapter to the view pager, picks the back or
 * close button by screen orientation, and shows the page indicator only for two or more images.
 * The adapter loads each page from an https URL, a content URI or a local file; decoded local
 * files are kept in bitmapCache, which onDestroy recycles. Decoding a large file can raise the
 * adapter's maxScale, which later sets the zoom levels and button limits when exactly one image is
 * shown.
 */
package com.welderex.framework.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.image.zoom.ui.WelderexZoomImageView
import com.welderex.log.api.WelderexLogApi
import welderex.hub.ActivityAppImageShowBinding
import welderex.hub.setVisible
import java.io.Serializable
import kotlin.ranges.coerceAtLeast
import cn.telleto.android.digitize.wys_modern_german.R.drawable as MediaDrawables
import cn.telleto.android.digitize.wys_modern_german.R.id as ViewIds
import cn.telleto.android.digitize.wys_modern_german.R.layout as LayoutIds

/**
 * 图片显示Activity
 */
class AppImageShowActivity : AppBaseViewBindingActivity<ActivityAppImageShowBinding>() {

    /**
     * Keyed by file path and filled only for local files, so a page the pager recreates reuses the
     * decoded bitmap instead of decoding again; onDestroy recycles every entry.
     */
    private val bitmapCache: HashMap<String, Bitmap> by lazy { HashMap() }

    /**
     * Computed once on first use; screenWidth and screenHeight drive both the orientation check
     * and the per-file scale ratio.
     */
    private val screenWidth: Int by lazy {
        WelderexAppUiApi.getScreenWidth(AppBaseApplication.application, false)
    }
    private val screenHeight: Int by lazy {
        WelderexAppUiApi.getScreenHeight(AppBaseApplication.application, false)
    }
    /**
     * True when the screen is wider than tall; decides which exit button shows and whether the
     * zoom buttons show.
     */
    private var isLandscape: Boolean = false
    private var adapter: ZoomImageAdapter? = null

    override fun initViews() {
        adapter = ZoomImageAdapter(this).apply {
            binding.viewPager.adapter = this
        }

        // For example a 1920x1080 screen is landscape, so ivImageBack shows and ivClose is hidden;
        // on a wear device both are hidden by the check below.
        isLandscape = screenWidth > screenHeight
        binding.ivImageBack.setVisible(isLandscape)
        binding.ivClose.setVisible(!isLandscape)
        if (WelderexAppUiApi.isWearDevice()) {
            binding.ivImageBack.setVisible(false)
            binding.ivClose.setVisible(false)
        }
        binding.ivImageBack.setOnClickListener { finish() }
        binding.ivClose.setOnClickListener { finish() }

        // The safe cast yields null when the extra is missing or of another type; the adapter then
        // has a count of 0.
        val images = intent.getSerializableExtra("app_extra_images") as? ArrayList<AppImageInfo>
        adapter?.setImages(images)
        // The indicator is bound only after the adapter is set, and only when there are at least
        // two pages to switch between.
        if (images != null && images.size >= 2) {
            binding.indicator.run {
                visibility = View.VISIBLE
                setViewPager(binding.viewPager)
            }
        } else {
            binding.indicator.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Bitmaps are recycled before the map is cleared so their pixel memory is released while
        // the references are still held.
        if (bitmapCache.size > 0) {
            for ((_, value) in bitmapCache) {
                // 回收Bitmap
                WelderexAppUiApi.recycleBitmap(value)
            }
        }
        bitmapCache.clear()

        super.onDestroy()
    }

    override fun initData() {
    }


    /**
     * 缩放图片适配器
     */
    inner class ZoomImageAdapter(private val context: Context) : PagerAdapter() {

        /**
         * Each zoom button press moves the scale by this step.
         */
        private val scaleStep = 0.5f
        private val minScale = 1.0f
        /**
         * Starts at 3 and only grows, when a decoded file exceeds the screen by more than 3 times
         * in either dimension; it is shared by all pages.
         */
        private var maxScale = 3.0f
        private var images: List<AppImageInfo>? = null

        /**
         * Replaces the list and tells the pager to rebuild its pages.
         */
        fun setImages(list: List<AppImageInfo>?) {
            images = list
            notifyDataSetChanged()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without a parent; the view is added to the container at the end of this
            // method.
            val view = View.inflate(context, LayoutIds.zoom_image_item, null)

            val zoomImageView = view.findViewById<WelderexZoomImageView>(ViewIds.zoomImageView)!!
            val llZoomControls = view.findViewById<LinearLayout>(ViewIds.llVerticalScaleRoot)!!
            val ivZoomIn = view.findViewById<ImageView>(ViewIds.ivZoomIn)!!
            val ivZoomOut = view.findViewById<ImageView>(ViewIds.ivZoomOut)!!

            val imageInfo = images?.get(position)
            imageInfo?.let {
                var resource: Bitmap? = null
                val path = imageInfo.path
                // Branches are tried in order: https URL, content URI, existing file, otherwise
                // the image is cleared; a null path fails the first two checks through the elvis
                // default.
                when {
                    path?.startsWith("https://") ?: false -> {
                        WelderexAppUiApi.loadNetImage(zoomImageView, path, MediaDrawables.placeholder)
                    }
                    path?.startsWith("content://") ?: false -> {
                        WelderexAppUiApi.loadFileImage(zoomImageView, path, MediaDrawables.placeholder)
                    }
                    // Only this branch sets resource, so the zoom setup below applies only to
                    // local files that decoded.
                    WelderexAppFileApi.isFileExist(imageInfo.path) -> {
                        resource = if (bitmapCache.containsKey(imageInfo.path)) {
                            bitmapCache[imageInfo.path]
                        } else {
                            var w: Float
                            var h: Float
                            var bitmap: Bitmap? = null
                            bitmap = BitmapFactory.decodeFile(imageInfo.path)
                            bitmap?.let {
                                // scale relative to the screen size
                                w = bitmap.width.toFloat() / screenWidth
                                h = bitmap.height.toFloat() / screenHeight
                                if (w.coerceAtLeast(h) > maxScale) {
                                    maxScale = w.coerceAtLeast(h)
                                    WelderexLogApi.nLog(getTag() + "->" + "adapter MAXIMUM_SCALE=" + maxScale)
                                }
                                // Only a successful decode is cached, so a file that failed to
                                // decode is tried again the next time its page is built.
                                bitmapCache[imageInfo.path!!] = bitmap
                            }
                            bitmap
                        }
                        // A failed decode shows the placeholder instead of an empty view.
                        if (resource == null) {
                            zoomImageView.setImageResource(MediaDrawables.placeholder)
                        } else {
                            zoomImageView.setImageBitmap(resource)
                        }
                    }
                    else -> {
                        zoomImageView.setImageBitmap(null)
                    }
                }

                // Zoom is only enabled for a single image on non-wear devices
                if (count == 1 && !WelderexAppUiApi.isWearDevice()) {
                    // With no bitmap (network or content image, or failed decode) neither zoom nor
                    // touch-to-close is set up for a single image.
                    resource?.let {
                        // Enable zoom, disable double tap
                        zoomImageView.isZoomable = true
                        zoomImageView.isDoubleTapEnabled = false
                        // With maxScale 3 the levels are 1, 0.75, 1.5 and 6.
                        zoomImageView.setScaleLevels(minScale, maxScale / 4, maxScale / 2f, maxScale * 2f)

                        zoomImageView.setOnClickListener(null)

                        // The on-screen zoom buttons appear only in landscape; pinch zoom works
                        // either way.
                        llZoomControls.setVisible(isLandscape)
                        // Zoom-in stays enabled while scale is at most maxScale, so a press from
                        // 3.0 with maxScale 3 moves to 3.5, and the state is recomputed after each
                        // step.
                        ivZoomIn.isEnabled = zoomImageView.scale <= maxScale
                        ivZoomOut.isEnabled = zoomImageView.scale > minScale
                        ivZoomIn.setOnClickListener {
                            zoomImageView.scale = zoomImageView.scale + scaleStep
                            WelderexLogApi.error(getTag(), "zoomImageView->zoomIn() scale=${zoomImageView.scale}")
                            ivZoomIn.isEnabled = zoomImageView.scale <= maxScale
                            ivZoomOut.isEnabled = zoomImageView.scale > minScale
                        }
                        ivZoomOut.setOnClickListener {
                            zoomImageView.scale = zoomImageView.scale - scaleStep
                            WelderexLogApi.error(getTag(), "zoomImageView->zoomOut() scale=${zoomImageView.scale}")
                            ivZoomIn.isEnabled = zoomImageView.scale <= maxScale
                            ivZoomOut.isEnabled = zoomImageView.scale > minScale
                        }
                        // Gesture zoom changes also refresh both buttons so they match the current
                        // scale.
                        zoomImageView.setOnScaleChangeListener { _: Float, focusX: Float, focusY: Float ->
                            WelderexLogApi.error(getTag(), "zoomImageView->onScaleChange() scale=${zoomImageView.scale}")
                            ivZoomIn.isEnabled = zoomImageView.scale <= maxScale
                            ivZoomOut.isEnabled = zoomImageView.scale > minScale
                        }
                    }
                } else {
                    // Reached for several images or on a wear device: zoom is off and a tap can
                    // close the screen instead.
                    zoomImageView.isZoomable = false
                    llZoomControls.setVisible(false)
                    // MotionEvent action 1 is ACTION_UP: other events return true so the touch is
                    // consumed and the up event still arrives, and the up event finishes the
                    // activity.
                    zoomImageView.setOnTouchListener(
                            if (imageInfo.touchDisappear) {
                                View.OnTouchListener {
                                    _, event: MotionEvent? ->
                                    if (event != null) {
                                        if (1 == event.action) {
                                            this@AppImageShowActivity.finish()
                                            false
                                        } else {
                                            true
                                        }
                                    } else {
                                        true
                                    }
                                }
                            } else {
                                null // no finish
                            })
                }
            }

            // The returned view is the page key that isViewFromObject compares and destroyItem
            // removes.
            container.addView(view, 0)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * No list gives zero pages.
         */
        override fun getCount(): Int =
                images?.size ?: 0

        override fun isViewFromObject(view: View, obj: Any): Boolean =
                view == obj

    }

    /**
     * @property path image URL, content URI or file path
     * @property touchDisappear Flag of whether to disappear when clicked
     */
    data class AppImageInfo(val path: String?, val touchDisappear: Boolean) : Serializable

    companion object

}
