package com.welderex.image.zoom.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可缩放的 ImageView: 图片先按 fitCenter 摆放, 其上再叠加缩放/平移;
 * 缩放范围由 setScaleLevels 的四档给出 ( 最小 .. 最大 ), 双击依次切换到下一档
 */
class WelderexZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    fun interface OnScaleChangeListener {
        fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float)
    }

    private val baseMatrix = Matrix()
    private val suppMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val values = FloatArray(9)
    private var levels = floatArrayOf(1f, 1.75f, 3f, 6f)
    private var scaleChangeListener: OnScaleChangeListener? = null

    var isZoomable: Boolean = true
        set(value) {
            field = value
            if (!value) {
                suppMatrix.reset()
                applyMatrix()
            }
        }

    var isDoubleTapEnabled: Boolean = true

    var scale: Float
        get() {
            suppMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }
        set(value) = setScale(value, width / 2f, height / 2f)

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setScale(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            suppMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isDoubleTapEnabled) return false
            val next = levels.firstOrNull { it > scale + 0.01f } ?: levels[0]
            setScale(next, e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    fun setScaleLevels(minimum: Float, low: Float, medium: Float, maximum: Float) {
        levels = floatArrayOf(minimum, low, medium, maximum).sortedArray()
        setScale(scale, width / 2f, height / 2f)
    }

    fun setOnScaleChangeListener(listener: OnScaleChangeListener?) {
        scaleChangeListener = listener
    }

    private fun setScale(target: Float, focusX: Float, focusY: Float) {
        val current = scale
        val next = target.coerceIn(levels.first(), levels.last())
        if (next == current) return
        val factor = next / current
        suppMatrix.postScale(factor, factor, focusX, focusY)
        applyMatrix()
        scaleChangeListener?.onScaleChange(factor, focusX, focusY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isZoomable) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        return true
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // 父类构造期间矩阵尚未初始化, 此时跳过; 之后 onSizeChanged 会重新计算
        if (suppMatrix == null) return
        suppMatrix.reset()
        updateBaseMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBaseMatrix()
    }

    private fun updateBaseMatrix() {
        val d = drawable
        baseMatrix.reset()
        if (d != null && width > 0 && height > 0 && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        }
        applyMatrix()
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        imageMatrix = drawMatrix
    }
}
