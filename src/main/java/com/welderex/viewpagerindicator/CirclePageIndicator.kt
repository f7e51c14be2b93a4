/*
 * Draws one circle per page of an attached ViewPager in a horizontal row and fills the selected
 * page's circle. setViewPager registers the view as page-change listener and takes the page count
 * from the pager's adapter. onMeasure and onDraw both use the same radius and stroke spacing.
 * onPageSelected records the new page and redraws, while scroll callbacks do nothing.
 */
package com.welderex.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager 页码指示器: 每页一个圆点, 当前页实心
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = 0 }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = 0xFF888888.toInt() }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = 0xFFFFFFFF.toInt() }
    /**
     * Defaults to 3 dp converted to pixels, whereas setRadius takes a raw pixel value.
     */
    private var radius = 3f * resources.displayMetrics.density
    private var viewPager: ViewPager? = null
    private var currentPage = 0

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setPageColor(color: Int) {
        pagePaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        strokePaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        requestLayout()
        invalidate()
    }

    fun setViewPager(pager: ViewPager) {
        // Detaches from any previous pager so only the latest one drives currentPage.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        currentPage = pager.currentItem
        requestLayout()
        invalidate()
    }

    /**
     * Zero when no pager or adapter is set, which gives an empty row and skips drawing.
     */
    private fun pageCount() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // Example: radius 3, stroke 2 and 4 pages give diameter 8 and width 4*8 + 3*3 = 41 plus
        // padding; coerceAtLeast stops zero pages from giving a negative gap.
        val diameter = 2 * radius + strokePaint.strokeWidth
        // 圆点之间留一个半径的间隔
        val width = paddingLeft + paddingRight + (count * diameter + (count - 1).coerceAtLeast(0) * radius).toInt()
        val height = paddingTop + paddingBottom + diameter.toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) return
        // Center-to-center distance is one diameter plus a one-radius gap, matching the width from
        // onMeasure.
        val step = 3 * radius + strokePaint.strokeWidth
        // Shifts by half the stroke width so the stroke's outer edge stays inside the padding.
        val cy = paddingTop + radius + strokePaint.strokeWidth / 2
        var cx = paddingLeft + radius + strokePaint.strokeWidth / 2
        for (i in 0 until count) {
            // pagePaint starts fully transparent, so background circles are skipped until
            // setPageColor supplies a visible alpha.
            if (pagePaint.alpha > 0) canvas.drawCircle(cx, cy, radius, pagePaint)
            if (strokePaint.strokeWidth > 0) canvas.drawCircle(cx, cy, radius, strokePaint)
            // The fill is drawn last, so it covers the inner half of the selected page's stroke.
            if (i == currentPage) canvas.drawCircle(cx, cy, radius, fillPaint)
            cx += step
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
