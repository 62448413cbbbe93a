/*
 * Shows a row of white tab titles over a ViewPager2, with a rounded colored bar under the current
 * page. attachViewPager stores the pager and labels, builds a CommonNavigator whose adapter reads
 * those two fields, and then passes this view and the pager to bind. Clicking a title moves the
 * pager to that index.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.viewpager2.widget.ViewPager2
import com.nortatra.xidi.extend.dp2px
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class AlbumIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : MagicIndicator(context, attributeSet) {

    private var mViewPager: ViewPager2? = null
    private var labels: List<String>? = null

    /**
     * Each call builds a new navigator that replaces the previous one, so this can be called again
     * with a new label list.
     */
    fun attachViewPager(viewPager: ViewPager2, label: List<String>) {
        this.mViewPager = viewPager
        labels = label
        init(viewPager.context)
        bind(this, mViewPager)
    }

    private fun init(context: Context) {
        val commonNavigator = CommonNavigator(context)
        // Adjust mode makes the titles share the indicator's width instead of scrolling.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // With no labels attached, the navigator shows no tabs.
                return if (labels == null) 0 else labels!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.normalColor = Color.WHITE
                titleView.text = labels?.get(index) ?: ""
                // The normal and selected colors are the same, so a title does not change color;
                // only the bar marks the selected page.
                titleView.selectedColor = Color.WHITE
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                titleView.setOnClickListener {
                    // The pager is read when the click happens, so the listener uses the pager
                    // from the latest attach call.
                    mViewPager?.currentItem = index
                }
                return titleView
            }

            // Built from the navigator's context, not the one passed in
            override fun getIndicator(indicatorContext: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.roundRadius = dp2px(context, 7).toFloat()
                indicator.setColors(Color.parseColor("#3A2E60"))
                indicator.mode = LinePagerIndicator.MODE_NORMAL
                // A 36dp line height with a 7dp corner radius draws a tall rounded block rather
                // than a thin underline.
                indicator.lineHeight = dp2px(context, 36).toFloat()
                return indicator
            }
        }
        this.navigator = commonNavigator
    }
}
