package com.nortatra.xidi.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.nortatra.xidi.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    
    /**
     * One 1500-step cycle: 0–600 the ring grows, 601–900 it stays full, 901–1500 it shrinks.
     */
    private val valueAnimator = ValueAnimator.ofInt(0, 1500)

    private val lineWidth = 15f

    private lateinit var rect: RectF


    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = lineWidth
        color = resources.getColor(R.color.white)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Inset by the stroke width so the ring is not clipped at the view edges.
        rect = RectF(lineWidth, lineWidth, width - lineWidth, height - lineWidth)
    }
    private var time: Int = 0

    private var isStart = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (time) {
            in 0..600 -> {
                // A negative sweep draws counter-clockwise from the top. At time 300 the sweep is
                // -180.
                canvas.drawArc(rect, -90f, -360 * time / 600f, false, progressPaint)
            }
            in 601..900 -> {
                canvas.drawArc(rect, -90f, -360f, false, progressPaint)
            }
            in 901..1500 -> {
                // The start moves back and the sweep shrinks by the same amount, so the arc's end
                // stays at the top. At time 1200 the start is -270 and the sweep is -180.
                canvas.drawArc(rect, -90f - 360 * (time - 900) / 600f, -360f + 360 * (time - 900) / 600f, false, progressPaint)
            }
        }
        // The animator starts on the first draw after each attach; startAnim drops the old update
        // listener first, so only one is ever attached.
        if (!isStart) {
            startAnim()
            isStart = true;
        }
    }

    private fun startAnim() {
        valueAnimator.removeAllUpdateListeners()
        //设置持续时间
        valueAnimator.duration = 1500
        //重复模式
        valueAnimator.repeatMode = ValueAnimator.RESTART
        //重复次数
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener { value ->
            time = value.animatedValue as Int
            postInvalidate()
        }
        valueAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        valueAnimator.cancel()
        isStart = false
    }
}
