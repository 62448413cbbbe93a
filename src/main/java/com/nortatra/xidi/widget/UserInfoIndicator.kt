/*
 * Tab strip for a ViewPager2 built on MagicIndicator. attachViewPager stores the pager and labels,
 * then installs a CommonNavigator whose adapter inflates one title per label and supplies a line
 * indicator. It then calls bind with this view and the pager. Tapping a title selects its page,
 * and titles fade as the pager moves.
 */
package com.nortatra.xidi.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.nortatra.xidi.R
import com.nortatra.xidi.extend.dp2px
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class UserInfoIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : MagicIndicator(context, attributeSet) {
    private lateinit var mViewPager: ViewPager2
    internal var labels: List<String>? = null
    /**
     * This must run before use, because mViewPager is lateinit and the navigator is created only
     * here. A second call installs a new navigator for the new labels.
     */
    fun attachViewPager(viewPager: ViewPager2, label: List<String>) {
        mViewPager = viewPager
        labels = label
        init(viewPager.context, mViewPager)
        bind(this, mViewPager)
    }

    private
    fun init(context: Context, viewPager: ViewPager2) {
        var commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count is read from labels on each call, so null labels give an empty strip.
                return labels?.size ?: 0
            }

            @SuppressLint("InflateParams")
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                var titleView: CommonPagerTitleView = CommonPagerTitleView(context)
                var titleLayout = LayoutInflater.from(context).inflate(R.layout.item_dialog_title, null)
                var textView = titleLayout.findViewById<TextView>(R.id.et_title)
                textView.text = labels?.get(index) ?: ""
                titleView.setContentView(titleLayout)
                titleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        // Alpha rises from 0.5 to 1.5 as enterPercent goes from 0 to 1, so a title
                        // halfway in already reaches 1.0.
                        titleLayout.alpha = 0.5f + enterPercent
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        // A leaving title goes from 1.3 to 0.3, so it stays fully opaque until 30
                        // percent out and ends dimmer than an entering title's 0.5.
                        titleLayout.alpha = 1.3f - leavePercent
                    }

                    override fun onSelected(index: Int, totalCount: Int) {

                    }

                    override fun onDeselected(index: Int, totalCount: Int) {

                    }

                })
                titleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(indicatorContext: Context): IPagerIndicator {
                // The line uses the context passed to init, not indicatorContext.
                var indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#DA8A18"))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = context.dp2px(2).toFloat()
                return indicator
            }


        }
        navigator = commonNavigator
    }
}
