/*
 * Feeds a ViewPager a fixed list of fragments and takes each page's title from the category at the
 * same index. Only the current page is resumed.
 */
@file:Suppress("DEPRECATION")

package com.nortatra.xidi.widget.tab.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.nortatra.xidi.base.BaseFragment
import com.nortatra.xidi.widget.tab.HpTabCateBean

/**
 * ViewPager 的 tab 页面适配器, 页面标题取自分类 bean; 只有当前页处于 resume 状态
 */
class TxTabPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<BaseFragment>,
    private val titles: List<HpTabCateBean>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A titles list shorter than the fragments gives an empty title rather than throwing. For
     * example, three fragments with two categories leave page 2 untitled.
     */
    override fun getPageTitle(position: Int): CharSequence = titles.getOrNull(position)?.title ?: ""
}
