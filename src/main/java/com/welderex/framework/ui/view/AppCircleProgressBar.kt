/*
 * Draws a circular progress ring: a full background circle with a progress arc on top, starting at
 * 12 o'clock and sweeping clockwise in proportion to a 0–100 value. The constructor reads colors,
 * stroke widths and the initial progress from styled attributes and builds both paints. onMeasure
 * squares the view and fits the ring's bounds, and onDraw renders from those bounds. The only
 * constructor takes an attribute set and runs parseAttributes, which measuring and drawing depend
 * on because both dereference bounds and the paints.
 */
package com.welderex.framework.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cn.telleto.android.digitize.wys_modern_german.R.dimen as AppDimens
import cn.telleto.android.digitize.wys_modern_german.R.styleable as AppStyleables

/**
 * 圆形进度视图
 */
class AppCircleProgressBar : View {
    // 定时进度累计
    private var progress = 0f
    // 进度条的粗细
    private var progressStrokeWidth: Float = resources.getDimension(AppDimens.progressStrokeWidth)
    // 背景底色的粗细
    private var backgroundStrokeWidth: Float = resources.getDimension(AppDimens.progressBackgroundWidth)
    // 进度环颜色
    private var progressColor = 0xFF000000.toInt()
    // 背景环颜色
    private var backgroundColor = 0xFF888888.toInt()

    /**
     * Property initializers run before this body, so the dimension-resource defaults are in place
     * when parseAttributes reads attributes over them.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    // 视图尺寸
    private var bounds: RectF? = null
    private var backgroundPaint: Paint? = null
    private var progressPaint: Paint? = null

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        bounds = RectF()
        val theme = context.theme
        val typedArray = theme.obtainStyledAttributes(attrs, AppStyleables.AppCircleProgressBar, 0, 0)
        try {
            // Each attribute falls back to the current field value when it is absent from XML.
            progress = typedArray.getFloat(AppStyleables.AppCircleProgressBar_progress, progress)
            progressStrokeWidth = typedArray.getDimension(AppStyleables.AppCircleProgressBar_progressWidth, progressStrokeWidth)
            backgroundStrokeWidth = typedArray.getDimension(AppStyleables.AppCircleProgressBar_backgroundWidth, backgroundStrokeWidth)
            progressColor = typedArray.getInt(AppStyleables.AppCircleProgressBar_progressColor, progressColor)
            backgroundColor = typedArray.getInt(AppStyleables.AppCircleProgressBar_backgroundColor, backgroundColor)
        } finally {
            // recycle sits in finally so the TypedArray is returned even if a read throws.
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

    /** Sets the progress (a percentage) and redraws. */
    fun updateProgress(progress: Int) {
        // The value is stored as given, with no clamping; 25 draws a 90-degree arc.
        this.progress = progress.toFloat()
        invalidate()
    }

    /**
     * 绘制进度条
     * @param canvas 进度条画布
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制背景
        canvas.drawOval(bounds!!, backgroundPaint!!)
        // 绘制进度
        val progressAngle = 360 * progress / 100f
        // A start angle of -90 puts the arc's start at the top; positive sweeps run clockwise.
        canvas.drawArc(bounds!!, -90f, progressAngle.toFloat(), false, progressPaint!!)
    }

    /**
     * 重新设置视图尺寸
     * @param widthMeasureSpec 宽度
     * @param heightMeasureSpec 高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minh = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        var w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val sizeHeightOrWidth = Math.min(w, minh)
        // The view is always square, sized to the smaller of the two resolved dimensions.
        setMeasuredDimension(sizeHeightOrWidth, sizeHeightOrWidth)

        val max = if (progressStrokeWidth > backgroundStrokeWidth) {
            progressStrokeWidth
        } else {
            backgroundStrokeWidth
        }

        // Insetting by half the thicker stroke keeps both strokes inside the view: size 100 with
        // strokes 8 and 4 gives bounds from 4 to 96.
        bounds!!.set(
            0f + max / 2,
            0f + max / 2,
            sizeHeightOrWidth.toFloat() - max / 2,
            sizeHeightOrWidth.toFloat() - max / 2
        )
    }


    /**
     * 设置背景底色的颜色
     * @param color 颜色
     */
    override fun setBackgroundColor(color: Int) {
        // super is not called, so only the ring's background paint changes, not the view's own
        // background.
        backgroundColor = color
        backgroundPaint!!.color = color
        invalidate()
        requestLayout()
    }
}
