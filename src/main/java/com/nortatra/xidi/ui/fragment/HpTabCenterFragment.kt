/*
 * Builds a tabbed header over a ViewPager. It styles the selected tab title larger and bold, and
 * it shows either a filter icon or a refresh icon depending on the page. initView fills mTitles
 * and mFragments, hands both to the pager adapter, binds the tab strip and styles tab 0, and its
 * page listener keeps the title styling and icon visibility in step. onViewClick wires three
 * actions: a bottle dialog that can chain to a second dialog, a nearby filter dialog whose results
 * are stored in mGenderStr, mAge and mMax and forwarded to the fragment at index 1, and a refresh
 * button that spins its icon and posts a bus event. The three filter fields are passed back into
 * the dialog each time it opens, so the last choice carries over.
 */
package com.nortatra.xidi.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.RotateAnimation

import androidx.viewpager.widget.ViewPager

import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseFragment
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.utils.Bus
import com.nortatra.xidi.viewmodel.EmptyViewModel
import com.nortatra.xidi.widget.tab.HpTabCateBean
import com.nortatra.xidi.widget.tab.adapter.TxTabPagerAdapter
import com.nortatra.xidi.widget.tab.ui.SlidingTabLayout
import com.nortatra.xidi.widget.tab.ui.listener.OnTabSelectListener
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.dialog.BottleContentDialog
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.HpNearByFilterDialog
import com.nortatra.xidi.widget.NoLeakDialogFragment
import kotlinx.android.synthetic.main.hp_tab_center_fragment.*

class HpTabCenterFragment : BaseVMFragment<EmptyViewModel>() {
    override fun layoutId(): Int {
        return R.layout.hp_tab_center_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both lists are instance fields, so clearing them stops a repeated initView on the same
        // instance from adding duplicate titles and pages.
        mTitles.clear()
        mFragments.clear()
        mTitles.add(HpTabCateBean("酒馆派对", 1))

        mFragments.add(WineCabinetTabFragment())
        // The limit equals the page count, so every page stays attached; with the single page
        // added here it is 1.
        mViewPager.offscreenPageLimit = mFragments.size
        mViewPager.adapter = TxTabPagerAdapter(childFragmentManager, mFragments, mTitles)
        mTabSlid.setViewPager(mViewPager)
        mViewPager.currentItem=0
        // The page listener is only added below, so the starting page's title has to be styled
        // directly here.
        setCheckTitle(0)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setCheckTitle(position)
                // Page 0 shows refresh and any other page shows filter; selecting position 1 hides
                // refresh and shows filter.
                if (position == 0) {
                    mIvFilter.visibility=View.GONE
                    mIvRefresh.visibility=View.VISIBLE
                } else {
                    mIvFilter.visibility=View.VISIBLE
                    mIvRefresh.visibility=View.GONE
                }
            }
        })
        // This matches page 0 at startup, because onPageSelected does not fire for the starting
        // page.
        mIvFilter.visibility=View.GONE
        mIvRefresh.visibility=View.VISIBLE

        mTabSlid.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

            }

            override fun onTabReselect(position: Int) {
                // only the second tab holds the nearby list
                if (position == 1)
                    (mFragments[1] as HpNearFragment).gotoTop()
            }
        })
    }

    override fun initData() {

    }

    override fun onViewClick() {
        // The bottle dialog is shown in the parent manager. When its over listener fires, a second
        // dialog opens in the child manager, and that dialog's callback ignores type and data and
        // switches MainActivity to fragment index 1.
        chat_find_bottle_btn.clickNoRepeat {
            BottleContentDialog.newInstance(1)
                .setOverDialogListener {
                    CommonUseDialog.newInstance("", "您关注的人最近发布的瓶子被看完了，您可以多关注一些同好哦~",
                        "", "前往关注附近同好", false, true, false)
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, data: Any?) {
                                (requireActivity() as MainActivity).switchCurrentFragment(1)
                            }

                        }).show(childFragmentManager, "")
                }.show(parentFragmentManager, "")
        }
        mIvFilter.clickNoRepeat {
            // The stored values are passed in so the dialog opens with the last choice; before any
            // choice they are empty strings and 0.
            HpNearByFilterDialog.getInstance(mGenderStr, mAge, mMax)
                .setCustomCallback(object : HpNearByFilterDialog.CustomCallback {
                    override fun callback(
                        gender: String,
                        age: String,
                        max: Int
                    ) {
                        // These are saved before forwarding, so the next opening of the dialog
                        // shows the same selection.
                        mGenderStr = gender
                        mAge = age
                        mMax = max
                        (mFragments[1] as HpNearFragment).refreshFilterData(gender,age,max)
                    }

                }).show(childFragmentManager)
        }
        mIvRefresh.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // The pivot is the view's centre by integer halving; a 45-pixel-wide icon pivots
                // at 22.
                val animation = RotateAnimation(
                    0f, 360f,
                    (mIvRefresh.width / 2).toFloat(), (mIvRefresh.height / 2).toFloat()
                )
                // fillAfter keeps the final frame, which at 360 degrees looks the same as the
                // start.
                animation.fillAfter = true
                animation.duration = 1000
                mIvRefresh.startAnimation(animation)
                // Posts "1" on the "update_user_meet" channel; anything subscribed to that key on
                // Bus receives it.
                Bus.get("update_user_meet", String::class.java).post("1")

            }
        })
    }

    override fun registerVMObserve() {

    }

    // Styles the title at position as selected and every other title as unselected; an
    // out-of-range position leaves all of them unselected. Any exception is swallowed, so a
    // styling failure never interrupts page switching.
    private fun setCheckTitle(position: Int) {
        try {
            val length = mTitles.size
            for (i in 0 until length) {
                if (i == position) {
                    setTabTextStateMain(position, true, mTabSlid)
                } else {
                    setTabTextStateMain(i, false, mTabSlid)
                }

            }
        } catch (ignore: Exception) {

        }

    }

    // Selected titles get 20 size and bold, the rest 18 and normal; a null strip or a missing
    // title view changes nothing.
    private fun setTabTextStateMain(position: Int, isCheck: Boolean, mSlidTab: SlidingTabLayout?) {
        mSlidTab ?: return
        val titleView = mSlidTab.getTitleView(position)
        titleView?.run {
            this.textSize = if (isCheck) 20f else 18f
            this.typeface = Typeface.defaultFromStyle(
                if (isCheck) Typeface.BOLD else Typeface.NORMAL
            )
        }
    }

    // Together with mGenderStr and mAge, this holds the last filter selection returned by
    // HpNearByFilterDialog.
    var mMax: Int = 0
    val mFragments: MutableList<BaseFragment> = ArrayList()
    private val mTitles: MutableList<HpTabCateBean> = ArrayList()
    var mGenderStr = ""
    var mAge = ""
}
