/*
 * Draws a circular progress ring, a background circle plus a clockwise arc from 12 o'clock, with
 * progress given as a float capped at 100. Stroke widths default to 0 here rather than to
 * dimension resources, so they come only from XML attributes, and Paint treats a width of 0 as a
 * hairline. The attribute-set constructor builds bounds and paints, onMeasure squares the view and
 * fits the bounds, and onDraw renders from them.
 */
package com.welderex.framework.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cn.telleto.android.digitize.wys_modern_german.R.styleable as AppStyleables

/**
 * 进行圆形进度条加载时使用，例如启动音频播放开始启动进度条显示
 */
class AppMediaProgressBar : View {
    // 定时进度累计
    private var progress = 0f
    // 进度条宽度
    private var progressStrokeWidth = 0f
    // 进度条底色宽度
    private var backgroundStrokeWidth = 0f
    // 进度环颜色
    private var progressColor = 0xFF000000.toInt()
    // 背景环颜色
    private var backgroundColor = 0xFF888888.toInt()

    /**
     * Runs after all property initializers, so bounds and the paints set here are not reset to
     * null afterwards.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    // 视图尺寸
    private var bounds: RectF? = null
    private var backgroundPaint: Paint? = null
    private var progressPaint: Paint? = null
    /**
     * 从属性中恢复进度条设置
     * @param context 视图上下文
     * @param attrs 进度条属性
     */
    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        bounds = RectF()
        val theme = context.theme
        val typedArray = theme.obtainStyledAttributes(attrs, AppStyleables.AppMediaProgressBar, 0, 0)
        try {
            // Absent attributes keep the field's current value: progress 0, stroke widths 0 and
            // the two default colors.
            progress = typedArray.getFloat(AppStyleables.AppMediaProgressBar_progress, progress)
            progressStrokeWidth = typedArray.getDimension(AppStyleables.AppMediaProgressBar_progressWidth, progressStrokeWidth)
            backgroundStrokeWidth = typedArray.getDimension(AppStyleables.AppMediaProgressBar_backgroundWidth, backgroundStrokeWidth)
            progressColor = typedArray.getInt(AppStyleables.AppMediaProgressBar_progressColor, progressColor)
            backgroundColor = typedArray.getInt(AppStyleables.AppMediaProgressBar_backgroundColor, backgroundColor)
        } finally {
            typedArray.recycle()
        }

        // 设置背景画笔属性
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint!!.color = backgroundColor
        backgroundPaint!!.style = Paint.Style.STROKE
        backgroundPaint!!.strokeWidth = backgroundStrokeWidth

        // 设置进度画笔属性
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint!!.color = progressColor
        progressPaint!!.style = Paint.Style.STROKE
        progressPaint!!.strokeWidth = progressStrokeWidth
    }

    /**
     * 设置进度
     * @param p 进度位置，超过 100 时按 100 处理
     */
    fun setProgress(p: Float) {
        // Only the upper end is capped: 150 becomes 100, a full 360-degree sweep.
        progress = if (p > 100f) {
            100f
        } else {
            p
        }
        invalidate()
    }

    /**
     * 绘制进度条
     * @param canvas 进度条画布
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw the background
        canvas.drawOval(bounds!!, backgroundPaint!!)
        // Draw the progress
        val progressAngle = 360 * progress / 100f
        // Progress 50 gives 360 * 50 / 100 = 180 degrees, a half ring from the top down the right
        // side.
        canvas.drawArc(bounds!!, -90f, progressAngle, false, progressPaint!!)
    }

    /**
     * 重新设置视图尺寸 width=height
     * @param widthMeasureSpec 宽度
     * @param heightMeasureSpec 高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minh = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val sizeHeightOrWidth = Math.min(w, minh)
        // Width and height both become the smaller resolved size, so the ring is a circle.
        setMeasuredDimension(sizeHeightOrWidth, sizeHeightOrWidth)

        val max = if (progressStrokeWidth > backgroundStrokeWidth) {
            progressStrokeWidth
        } else {
            backgroundStrokeWidth
        }
        if (bounds != null) {
            // Half the thicker stroke is inset on each side so no stroke is clipped: size 120 with
            // strokes 6 and 10 gives bounds from 5 to 115.
            bounds!!.set(
                0f + max / 2,
                0f + max / 2,
                sizeHeightOrWidth.toFloat() - max / 2,
                sizeHeightOrWidth.toFloat() - max / 2
            )
        }
    }


    /**
     * 设置背景底色的颜色
     * @param color 颜色
     */
    override fun setBackgroundColor(color: Int) {
        // super is not called, so the view's own background stays as it is.
        backgroundColor = color
        // When the paint does not exist yet, only the field is stored.
        if (backgroundPaint != null) {
            backgroundPaint!!.color = color
        }
        invalidate()
        requestLayout()
    }
}
