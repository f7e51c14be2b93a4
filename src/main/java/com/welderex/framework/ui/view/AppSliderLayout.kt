/*
 * A FrameLayout that hands touch interception and touch handling to a ViewDragHelper whenever one
 * is held in dragHelper, and otherwise behaves as a plain FrameLayout.
 */
package com.welderex.framework.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * 支持拖动子视图的滑动布局
 */
class AppSliderLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        FrameLayout(context, attrs, defStyleAttr) {
    private var dragHelper: ViewDragHelper? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // 创建拖动回调，未绑定到拖动帮助类
        DragCallback()
    }

    /**
     * 存在拖动帮助类时，由其决定是否拦截触摸事件
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (dragHelper != null && ev != null) {
            // The helper decides from the gesture so far whether to take the touch stream away
            // from the children.
            return dragHelper!!.shouldInterceptTouchEvent(ev)
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * 处理触摸事件，存在拖动帮助类时交由其处理
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (dragHelper != null) {
            //将触摸事件传递给拖动帮助程序
            if (event != null) {
                dragHelper!!.processTouchEvent(event)
            }
            // Returning true consumes the gesture, so the helper keeps receiving its later move
            // and up events.
            return true
        }
        return super.onTouchEvent(event)
    }
}
