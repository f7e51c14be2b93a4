/*
 * A ViewDragHelper callback that lets any child be captured for dragging and leaves the horizontal
 * and vertical position limits to ViewDragHelper.Callback's default implementation.
 */
package com.welderex.framework.ui.view

import android.view.View
import androidx.customview.widget.ViewDragHelper

/**
 * 滑动布局的拖动回调
 */
class DragCallback internal constructor() : ViewDragHelper.Callback() {
    /**
     * 拦截视图的捕获
     */
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        // 允许捕获任意子视图
        return true;
    }

    /**
     * 限制拖动视图在水平方向的位置，沿用默认实现
     */
    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
        return super.clampViewPositionHorizontal(child, left, dx)
    }

    /**
     * 限制拖动视图在垂直方向的位置，沿用默认实现
     */
    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
        return super.clampViewPositionVertical(child, top, dy)
    }
}
