/*
 * Feeds ViewPager2 from a fragment list set after construction; the page count follows the list
 * size and is 0 until a list is set.
 */
package com.nortatra.xidi.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class BaseFragmentPagerAdapter : FragmentStateAdapter {
    constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

    constructor(fragment: Fragment) : super(fragment)

    constructor(fragmentManager: FragmentManager, lifecycle: Lifecycle) : super(fragmentManager, lifecycle)

    private var fragmentList: List<Fragment>? = null

    /**
     * Returns this so it can be chained onto the constructor.
     */
    fun setFragmentList(fragmentList: List<Fragment>?): BaseFragmentPagerAdapter {
        this.fragmentList = fragmentList
        return this
    }

    /**
     * Positions past the list end get a new empty Fragment instead of an exception; with two
     * items, position 2 yields a blank page.
     */
    override fun createFragment(position: Int) = if (fragmentList != null && fragmentList!!.size > position) {
        fragmentList!![position]
    } else {
        Fragment()
    }

    override fun getItemCount() = fragmentList?.size ?: 0
}
