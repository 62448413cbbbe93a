/*
 * Draws a clockwise progress ring that starts at the top, with its sweep set by the ratio of
 * current to maximum progress. Callers set the colour and maximum, then push progress values, and
 * each value schedules a redraw.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.nortatra.xidi.R
import com.nortatra.xidi.extend.dp2px

class RecordAudioProgressView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    
    private val lineWidth = context.dp2px(4).toFloat()

    private lateinit var rect: RectF


    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = lineWidth
        color = resources.getColor(R.color.white)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Insetting by the full stroke width keeps the stroke, which is centred on the rect edge,
        // within the view bounds.
        rect = RectF(lineWidth, lineWidth, width - lineWidth, height - lineWidth)
    }
    private var currentProgress = 0f

    private var maxProgress = 1000f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Progress 250 with a maximum of 1000 sweeps 90 degrees from -90, ending at the right
        // side.
        canvas.drawArc(rect, -90f, 360f * (currentProgress/maxProgress), false, progressPaint)
    }

    fun setPaintColor(color: Int) {
        progressPaint.color = color
    }

    /**
     * Changing the maximum does not request a redraw, so the new value shows only at the next
     * setProgress or invalidation.
     */
    fun setMaxProgress(maxProgress: Float) {
        this.maxProgress = maxProgress
    }

    fun setProgress(progress: Float) {
        this.currentProgress = progress
        postInvalidate()
    }



}
