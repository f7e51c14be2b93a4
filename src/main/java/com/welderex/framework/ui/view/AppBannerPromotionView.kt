/*
 * Shows a list of promotion images as full-width, swipeable pages and advances them on its own.
 * setPromotionList installs one lazily created BannerAdapter the first time and afterwards only
 * swaps its list. setContainer adds a CirclePageIndicator to a container once; based on the
 * current page count, it then either hides the indicator and stops scrolling or shows it and
 * starts scrolling. Scrolling runs on a Timer thread that posts each step to the UI thread every 3
 * seconds, and onVisibilityAggregated starts or stops it as the view is shown or hidden. Calling
 * setPromotionList before setContainer lets the count check see the loaded list.
 */
package com.welderex.framework.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.viewpagerindicator.CirclePageIndicator
import cn.telleto.android.digitize.wys_modern_german.R.color as AppColors
import cn.telleto.android.digitize.wys_modern_german.R.drawable as MediaDrawables
import welderex.hub.isVisible
import welderex.hub.onSingleClick
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * 通用广告轮播视图
 */
class AppBannerPromotionView : ViewPager {
    /**
     * 广告横幅点击监听事件
     */
    fun interface OnBannerClickListener {
        /**
         * 广告横幅点击回调
         * @param view 广告横幅图片视图
         * @param info 点击的广告信息
         */
        fun onBannerClick(view: ImageView, info: AppPromotionInfo)
    }

    /**
     * 广告横幅适配器，视图宽度占满容器
     * @param dataList 广告列表
     */
    inner class BannerAdapter(dataList: List<AppPromotionInfo>?) : PagerAdapter() {
        /**
         * A null list counts as zero pages in getCount, so the pager shows nothing until data
         * arrives.
         */
        private var banners: List<AppPromotionInfo>? = dataList
        /**
         * 重新设置广告横幅显示数据
         * @param list 广告列表
         */
        fun setData(list: List<AppPromotionInfo>?) {
            this.banners = list
            // Because getItemPosition returns POSITION_NONE, this refresh makes the pager destroy
            // and rebuild every live page, so a new list shows even when its size is unchanged.
            notifyDataSetChanged()
        }

        /**
         * 创建视图，从本地文件加载广告图片
         * @param collection 视图容器
         * @param position 位置
         * @return 创建的图片视图
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            // The pager only asks for positions below getCount, so the list is non-null here.
            val info = banners!![position]
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            collection.addView(imageView, 0)
            val bitmapSize = WelderexAppUiApi.getFileImageSize(info.bannerFilePath)
            val params = ViewPager.LayoutParams()
            if (bitmapSize != null && bitmapSize.x > 0 && bitmapSize.y > 0) {
                params.width = collection.width
                // Height keeps the image's aspect ratio at the container's width, using integer
                // division: a 1080-wide container and a 1200x400 image give 1080 * 400 / 1200 =
                // 360.
                params.height = collection.width * bitmapSize.y / bitmapSize.x
            } else {
                // 如果图片尺寸不可用，按 4:1 显示
                params.width = collection.width
                // For a 1080-wide container this gives 270.
                params.height = collection.width / 4
            }
            imageView.layoutParams = params
            // 加载图片
            WelderexAppUiApi.loadFileImage(imageView, info.bannerFilePath, 0)
            // 注册广告横幅点击事件
            imageView.onSingleClick {
                // The listener field is read at click time, so a listener set after the page was
                // built still receives the click.
                listener?.onBannerClick(imageView, info)
            }
            return imageView
        }

        /**
         * 移除不用的广告视图
         */
        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        /**
         * 返回的项目数
         * @return 数量
         */
        override fun getCount(): Int {
            return banners?.size ?: 0
        }

        override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are keyed by the ImageView that instantiateItem returned.
            return view === obj
        }
    }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    // 是否在自动播放中
    private var running: Boolean = false
    // 播放索引指示器
    private var indicator: CirclePageIndicator? = null
    // 广告点击事件监听
    private var listener: OnBannerClickListener? = null
    // 播放进度的计时器
    private var timer: Timer? = null
    // 广告横幅适配器
    private val adapterLazy: BannerAdapter by lazy { BannerAdapter(null) }

    /**
     * 启动广告横幅的自动滚动
     */
    private fun startAutoScroll() {
        // Cancelling first keeps at most one timer alive, since both setContainer and
        // onVisibilityAggregated may call this repeatedly.
        stopAutoScroll()
        // Scrolling starts only when there is no indicator yet or `isVisible` accepts
        // it. `setContainer` hides the indicator for fewer than two banners.
        if (indicator == null || indicator!!.isVisible()) {
            running = true
            // Non-daemon timer thread; the first tick comes 3000 ms after start, then one every
            // 3000 ms.
            timer = fixedRateTimer("promotion_banner_timer", false, 3000L, 3000L) {
                // 定时器处理，开始后会不停的处理
                if (running) {
                    // 切换到 UI 线程处理，计时器在另外一个线程
                    post {
                        // The adapter is absent until `setPromotionList` is first called.
                        val pagerAdapter = adapter ?: return@post
                        // The count is read inside the posted block, so each tick uses the list
                        // current at that moment, not the one present when the timer started.
                        if (pagerAdapter.count >= 1) {
                            // 向后播放，到末尾后回到第一个
                            val nextItem = currentItem + 1
                            val adapterCount = pagerAdapter.count
                            // Example: with 3 pages on item 2, the next item 3 reaches the count
                            // and wraps to 0; with 1 page the pager stays on item 0.
                            val index = if (nextItem >= adapterCount) {
                                0
                            } else {
                                nextItem
                            }
                            setCurrentItem(index, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加页码指示器，并根据广告数量启动或停止自动滚动
     * @param container 视图容器
     */
    fun setContainer(container: ViewGroup) {
        // The indicator is built and added only on the first call; later calls only re-check
        // visibility and scrolling.
        if (indicator == null) {
            // 指示器内边距
            val paddingX = WelderexAppUiApi.dip2px(6f)
            val paddingY = WelderexAppUiApi.dip2px(2f)
            val circleIndicator = CirclePageIndicator(context)
            indicator = circleIndicator
            // 透明度设置为 0.25
            circleIndicator.alpha = 0.25f
            circleIndicator.setBackgroundResource(MediaDrawables.indicatorBackground)
            circleIndicator.setFillColor(WelderexAppUiApi.getCompatColor(AppColors.indicatorFill))
            circleIndicator.setPageColor(WelderexAppUiApi.getCompatColor(AppColors.indicatorPage))
            circleIndicator.setStrokeColor(WelderexAppUiApi.getCompatColor(AppColors.indicatorStroke))
            // 描边宽度为 1
            circleIndicator.setStrokeWidth(WelderexAppUiApi.dip2px(1f))
            // 点的半径大小为 3
            circleIndicator.setRadius(WelderexAppUiApi.dip2px(3f))
            circleIndicator.setPadding(paddingX, paddingY, paddingX, paddingY)
            // Binding to this pager lets the dots follow its page changes.
            circleIndicator.setViewPager(this)
            // 添加到容器底部
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // 距离底部有一小段距离
            params.setMargins(0, 0, 0, WelderexAppUiApi.dip2px(2f))
            container.addView(circleIndicator, params)
        }
        // 如果广告不多，则不需要启动自动滚动
        if ((adapter?.count ?: 0) < 2) {
            // With no adapter the count is 0, so the indicator is hidden and scrolling stays off;
            // two or more pages show it and start scrolling.
            stopAutoScroll()
            indicator?.visibility = GONE
        } else {
            indicator?.visibility = VISIBLE
            startAutoScroll()
        }
    }

    /**
     * 设置广告列表
     * @param list 需要展示的广告列表
     */
    fun setPromotionList(list: List<AppPromotionInfo>?) {
        // The same lazily created adapter is installed once and reused for every later list.
        if (adapter == null) {
            adapter = getBannerAdapter()
        }
        getBannerAdapter().setData(list)
    }

    /**
     * 停止广告横幅的自动滚动
     */
    fun stopAutoScroll() {
        // Clearing the flag stops any later tick from posting a page change; a cancelled Timer
        // cannot be restarted, so startAutoScroll builds a new one.
        running = false
        timer?.cancel()
    }

    /**
     * 根据视图是否可见，启动或停止自动滚动
     * @param isVisible 是否可视
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Showing the view restarts scrolling only if the indicator check in startAutoScroll
        // passes; hiding it always stops scrolling.
        val visible = isVisible
        if (visible) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    /**
     * 广告横幅适配器
     */
    private fun getBannerAdapter(): BannerAdapter {
        return adapterLazy
    }

    /**
     * 设置广告列表点击回调监听接口
     * @param listener 回调监听接口
     */
    fun setOnPromotionClickListener(listener: OnBannerClickListener?) {
        // Passing null makes banner clicks do nothing.
        this.listener = listener
    }
}
