/*
 * Grid adapter that renders each price string as a centered TextView and tracks one selected
 * index; a tap moves the selection and redraws every cell, clearing the old highlight and drawing
 * the new one.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.nortatra.xidi.extend.dp2px

/**
 * 价格宫格适配器: 每个价格一个 TextView, 点击选中, 选中项高亮; 默认选中第一个
 */
class GridPriceSelectViewAdapter(
    private val items: List<String>,
    private val context: Context
) : BaseAdapter() {

    /**
     * Starts at 0, so the first price shows as selected before any tap; with an empty list it
     * still reads 0.
     */
    private var currentSelectIndex = 0

    /** 当前选中的价格下标 */
    fun getCurrentSelectIndex(): Int = currentSelectIndex

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled TextView is fully restyled below, since it may carry the other state's
        // colors.
        val tv = convertView as? TextView ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dp2px(44))
            gravity = Gravity.CENTER
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        val selected = position == currentSelectIndex
        tv.text = items[position]
        tv.setTextColor(if (selected) SELECT_COLOR else UNSELECT_TEXT_COLOR)
        tv.typeface = Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL)
        // A new drawable per bind keeps cells from sharing one mutable background.
        tv.background = GradientDrawable().apply {
            cornerRadius = context.dp2px(8).toFloat()
            setColor(if (selected) SELECT_BG_COLOR else UNSELECT_BG_COLOR)
            setStroke(context.dp2px(1), if (selected) SELECT_COLOR else UNSELECT_BG_COLOR)
        }
        // Reset on each bind so it captures this cell's position; tapping the already selected
        // cell does nothing.
        tv.setOnClickListener {
            if (currentSelectIndex != position) {
                currentSelectIndex = position
                notifyDataSetChanged()
            }
        }
        return tv
    }

    /**
     * 0xFFCC96FF and 0xB3FFFFFF exceed Int.MAX_VALUE, so Kotlin reads them as Long and toInt() is
     * needed; the other two fit in Int as written.
     */
    private companion object {
        const val SELECT_COLOR = 0xFFCC96FF.toInt()
        const val SELECT_BG_COLOR = 0x33CC96FF
        const val UNSELECT_TEXT_COLOR = 0xB3FFFFFF.toInt()
        const val UNSELECT_BG_COLOR = 0x1AFFFFFF
    }
}
