/*
 * Animates five stacked sine curves across the view's width, redrawing about every 16 ms. Each
 * onDraw builds every curve in one reused Path, with smaller, fainter back curves, then shifts the
 * phase so the next frame moves the waves. The height of every curve is scaled by amplitude.
 */
package com.welderex.framework.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.welderex.framework.api.WelderexAppEnvApi

/**
 * 语音波形动画视图
 */
class AppWaveformView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): View(context, attrs, defStyle){

    private var linePaint: Paint? = null
    private var secondaryPaint: Paint? = null
    private var path: Path? = null
    private var frameDelay = 16L
    // 波形相位每帧的偏移量
    private val phaseStep = -0.1875f
    /**
     * Starts one step in and drops by 0.1875 each frame, which moves the waves.
     */
    private var phase = phaseStep

    private var amplitude = 0f

    init {
        initPaints()
    }

    // 初始化音频波形的绘制
    private fun initPaints() {
        amplitude = 0f
        // themeColor must be a string that Color.parseColor accepts, or construction throws
        // IllegalArgumentException.
        val themeColor = Color.parseColor(WelderexAppEnvApi.themeColor)

        linePaint = Paint().apply {
            strokeWidth = 1f
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = themeColor
        }

        secondaryPaint = Paint().apply {
            strokeWidth = 0.5f
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = themeColor
        }

        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        // 获取视图尺寸
        val width = getWidth()
        val height = getHeight()
        // 依次绘制 5 条波形，第一条使用主画笔
        (0 until 5).forEach {
            val centerY = height.div(2.0f)
            // 水平中心
            val mid = width.div(2.0f)
            // 波形最大振幅
            val max = centerY.div(2.0f) - 15.0f
            val progress = 1.0f - it * 1.0f / 5
            // The factor 1.5 * progress - 0.5 gives 1.0, 0.7, 0.4, 0.1 and -0.2 for the five
            // curves, so the last curve is drawn inverted.
            val normedAmplitude = (1.5f * progress - 0.5f) * amplitude / 16.0f
            val multiplier = Math.min(1.0, (progress / 3.0f * 2.0f + 0.33333334f).toDouble()).toFloat()
            if(it != 0) {
                // Back curves fade: the multiplier is about 0.87 for curve 1 (alpha 221) and about
                // 0.47 for curve 4 (alpha 119).
                secondaryPaint!!.setAlpha((multiplier * 255).toInt())
            }

            path?.reset()
            // 逐点计算波形
            (0 until width + 2 step 2).forEach { i ->
                val x = i.toFloat()
                // scaling is 1 at both edges and 0 at the center, so each curve is pinned to
                // centerY at the edges and swings widest in the middle.
                val scaling = Math.pow((1 / mid * (x - mid)).toDouble(), 2.0).toFloat()
                val sin = Math.sin(180.0f * x * 0.1875f / (width * Math.PI) + phase).toFloat()
                val y = (1.0f - scaling) * max * normedAmplitude * sin + centerY
                if(i == 0) {
                    path?.moveTo(x, y)
                } else {
                    path?.lineTo(x, y)
                }
            }

            val currentPath = path ?: return
            // 绘制当前波形
            if (it == 0) {
                canvas.drawPath(currentPath, linePaint!!)
            } else {
                canvas.drawPath(currentPath, secondaryPaint!!)
            }
        }
        phase += phaseStep
        // Scheduling the next frame from onDraw keeps the animation running for as long as the
        // view keeps being drawn.
        postInvalidateDelayed(frameDelay)
    }
}
