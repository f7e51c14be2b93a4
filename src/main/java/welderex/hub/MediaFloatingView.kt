/*
 * Provides a 48 dp play button that follows the finger while dragged. A touch down cancels any
 * pending fade and records where finger and view started. Each move offsets the view by the
 * finger's raw delta. Lifting clamps the view inside its parent, saves the spot and fades it to
 * 40% opacity after three seconds. updateLayout repeats the clamp after the next layout pass.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.welderex.framework.api.WelderexAppUiApi

/**
 * 后台播放时的悬浮播放按钮: 可拖动, 位置存于 AppHub ( scaleX / scaleY ), 无操作一段时间后变淡
 */
@SuppressLint("ViewConstructor")
class MediaFloatingView(activity: Activity) : FrameLayout(activity) {

    private val autoHideRunnable = Runnable { alpha = 0.4f }
    private var downRawX = 0f
    private var downRawY = 0f
    private var downX = 0f
    private var downY = 0f

    init {
        val size = WelderexAppUiApi.dip2px(48f, activity)
        layoutParams = LayoutParams(size, size)
        addView(ImageView(activity).apply {
            setImageResource(android.R.drawable.ic_media_play)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }, LayoutParams(size, size))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelAutoHide()
                downRawX = event.rawX
                downRawY = event.rawY
                downX = x
                downY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates keep the delta steady while the view moves; event.x is
                // relative to the view itself and would shift under the finger.
                x = downX + event.rawX - downRawX
                y = downY + event.rawY - downRawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                applyPosition()
                scheduleAutoHide()
            }
        }
        return true
    }

    /**
     * 将位置限制在父视图内, 并保存
     */
    fun applyPosition() {
        val parent = parent as? View
        if (parent != null && parent.width > 0 && parent.height > 0) {
            // The upper bound is parent size minus view size, floored at 0: a 48-pixel view in a
            // 300-pixel parent keeps x within 0..252, and a narrower parent pins it at 0.
            x = x.coerceIn(0f, (parent.width - width).coerceAtLeast(0).toFloat())
            y = y.coerceIn(0f, (parent.height - height).coerceAtLeast(0).toFloat())
        }
        AppHub.hub.setScaleX(x)
        AppHub.hub.setScaleY(y)
    }

    /**
     * 配置变更 ( 如横竖屏 ) 后, 布局完成时重新校正位置
     */
    fun updateLayout() {
        post { applyPosition() }
    }

    fun scheduleAutoHide() {
        // Removing first keeps at most one fade pending, so each release restarts the three-second
        // wait.
        removeCallbacks(autoHideRunnable)
        alpha = 1f
        postDelayed(autoHideRunnable, AUTO_HIDE_DELAY)
    }

    fun cancelAutoHide() {
        removeCallbacks(autoHideRunnable)
        alpha = 1f
    }

    fun hideView() {
        cancelAutoHide()
        visibility = View.GONE
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {
        private const val AUTO_HIDE_DELAY = 3000L
    }
}
