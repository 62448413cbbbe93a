/*
 * Builds one clickable TextView per ViewPager page title in a horizontal row and follows the pager
 * as its OnPageChangeListener. onPageScrolled stores the page being left and the swipe fraction
 * toward the next page. scrollToCurrentTab and onDraw both interpolate between the centres of
 * those two tabs, so the bar scrolls and the rounded underline slides in step with the swipe.
 * onPageSelected only recolours the titles. Taps go through onTabClick, which moves the pager and
 * reports select or reselect to the listener. setViewPager needs a pager that already has its
 * adapter, and tabs are rebuilt only when it is called again.
 */
package com.nortatra.xidi.widget.tab.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.nortatra.xidi.extend.dp2px
import com.nortatra.xidi.widget.tab.ui.listener.OnTabSelectListener

/**
 * 可横向滑动的 tab 栏: 每个页面标题一个 TextView, 跟随 ViewPager 切换, 当前 tab 高亮并带下划线
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child; its children are the tab TextViews in page order, so a child
     * index equals a page index.
     */
    private val tabsContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private var viewPager: ViewPager? = null
    private var listener: OnTabSelectListener? = null

    // 当前 tab 及滑向下一个 tab 的进度, 用于绘制下划线
    private var currentTab = 0
    private var currentOffset = 0f

    private val textSelectColor = Color.WHITE
    private val textUnselectColor = 0x99FFFFFF.toInt()
    private val tabPadding = dp2px(12)
    private val indicatorWidth = dp2px(16).toFloat()
    private val indicatorHeight = dp2px(3).toFloat()
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = textSelectColor }
    private val indicatorRect = RectF()

    init {
        // Stretches the tab row to the full width when the tabs are narrower than the view.
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        // ViewGroups skip onDraw by default; without this the underline would never be drawn.
        setWillNotDraw(false)
        // WRAP_CONTENT width lets the row grow wider than the view, which is what makes it
        // scrollable.
        addView(tabsContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * 绑定 ViewPager: 按 adapter 的页面标题生成 tab, 并跟随页面切换
     */
    fun setViewPager(vp: ViewPager) {
        // Titles come from the adapter, so a pager without one cannot be bound.
        val adapter = vp.adapter ?: throw IllegalStateException("ViewPager 未设置 adapter")
        // Detaches from any earlier pager, so rebinding does not leave two pagers moving the same
        // tabs.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = vp
        vp.addOnPageChangeListener(this)

        // Clearing first means rebinding to a pager with N pages leaves exactly N tabs.
        tabsContainer.removeAllViews()
        for (i in 0 until adapter.count) {
            // A null page title becomes an empty tab rather than being skipped, which keeps child
            // indexes aligned with pages.
            addTab(i, adapter.getPageTitle(i)?.toString() ?: "")
        }
        // Starts from the pager's current page with no swipe offset, so the underline sits fully
        // under that tab.
        currentTab = vp.currentItem
        currentOffset = 0f
        updateTabSelection(currentTab)
        // Posted because tab positions are only known after layout; scrolling now would read a
        // left and width of 0.
        post { scrollToCurrentTab() }
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        this.listener = listener
    }

    /**
     * 第 tab 个标题 TextView, 不存在时为 null
     */
    fun getTitleView(tab: Int): TextView? = tabsContainer.getChildAt(tab) as? TextView

    /**
     * The click closure captures position, which matches the child index the view is added at.
     */
    private fun addTab(position: Int, title: String) {
        val tv = TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(tabPadding, 0, tabPadding, 0)
            setOnClickListener { onTabClick(position) }
        }
        tabsContainer.addView(
            tv,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private fun onTabClick(position: Int) {
        // Before setViewPager has been called, taps do nothing.
        val vp = viewPager ?: return
        if (vp.currentItem != position) {
            // Setting currentItem makes the pager call onPageSelected, which recolours the titles.
            vp.currentItem = position
            listener?.onTabSelect(position)
        } else {
            // Tapping the tab that is already current does not move the pager and only reports a
            // reselect.
            listener?.onTabReselect(position)
        }
    }

    /** 当前 tab 文字高亮, 其余变暗 */
    private fun updateTabSelection(position: Int) {
        for (i in 0 until tabsContainer.childCount) {
            getTitleView(i)?.setTextColor(if (i == position) textSelectColor else textUnselectColor)
        }
    }

    /** 让当前 tab 尽量处于中间 */
    private fun scrollToCurrentTab() {
        // If currentTab has no child, for example before any tabs exist, nothing scrolls.
        val tab = tabsContainer.getChildAt(currentTab) ?: return
        val next = tabsContainer.getChildAt(currentTab + 1)
        // Worked example: tab centre 100, next tab centre 220, offset 0.5 gives 160. On a 300 px
        // wide view the scroll x is 160 - 150 = 10.
        val center = tab.left + tab.width / 2f +
                if (next != null) currentOffset * (next.left + next.width / 2f - tab.left - tab.width / 2f) else 0f
        // A negative target near the first tab is clamped to 0.
        scrollTo((center - width / 2f).toInt().coerceAtLeast(0), 0)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // position is the left page of the swipe, so while swiping back from page 3 to 2 it is
        // already 2, with an offset falling from near 1.
        currentTab = position
        currentOffset = positionOffset
        scrollToCurrentTab()
        // Redraws the underline at the new offset.
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        updateTabSelection(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tab = tabsContainer.getChildAt(currentTab) ?: return
        var center = tab.left + tab.width / 2f
        val next = tabsContainer.getChildAt(currentTab + 1)
        // At offset 0, or on the last tab, the underline stays centred under the current tab.
        if (next != null && currentOffset > 0f) {
            center += currentOffset * (next.left + next.width / 2f - center)
        }
        // The underline's bottom edge sits on the inner bottom edge, above the bottom padding.
        val bottom = height - paddingBottom.toFloat()
        // The rectangle spans half the indicator width on each side of the interpolated centre.
        indicatorRect.set(center - indicatorWidth / 2, bottom - indicatorHeight, center + indicatorWidth / 2, bottom)
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint)
    }
}
