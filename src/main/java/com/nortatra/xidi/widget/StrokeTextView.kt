/*
 * Text view that draws an outline by painting a hidden twin text view behind itself. The twin is
 * built from the same attributes. It is kept in step through setLayoutParams, onMeasure and
 * onLayout. It is drawn with a filled-and-stroked paint in the stroke colour, and the normal text
 * is then drawn over it.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.nortatra.xidi.R

/**
 * 可创建描边text view
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    private var mStrokeColor = Color.BLACK // 描边颜色
    private var mStrokeWidth = 0f // 描边宽度
    private var backGroundText: AppCompatTextView

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
            // Styleable indices 0 and 1 are read as stroke colour and width. Without attrs the
            // colour stays black, but with attrs that lack a colour it becomes white.
            mStrokeColor = ta.getColor(0, Color.WHITE)
            mStrokeWidth = ta.getDimension(1, 0f)
            ta.recycle()
        }
        backGroundText = AppCompatTextView(context, attrs, defStyle)
        // Right padding grows by the stroke width, which gives the outline room at the trailing
        // edge.
        val paddingRight = (getPaddingRight() + mStrokeWidth).toInt()
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom())
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        backGroundText.setLayoutParams(params)
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val text = backGroundText.getText()
        // Text is copied to the twin only when it differs, so both views measure the same content.
        if (null == text || text != this.getText()) {
            backGroundText.setText(this.getText())
            postInvalidate()
        }
        backGroundText.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        backGroundText.layout(left, top, right, bottom)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        setStrokePaint()
        backGroundText.draw(canvas)
        super.onDraw(canvas)
    }

    private fun setStrokePaint() {
        val paint = backGroundText.paint
        paint.strokeWidth = mStrokeWidth
        paint.style = Paint.Style.FILL_AND_STROKE
        backGroundText.setTextColor(mStrokeColor)
        backGroundText.gravity = this.gravity
    }
}
