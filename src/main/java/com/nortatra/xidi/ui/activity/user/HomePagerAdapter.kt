package com.nortatra.xidi.ui.activity.user

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomePagerAdapter(
    private val fragments: List<*>,
    activity: FragmentActivity,
    private val host: TxUserHomeActivity
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        // Every element must be a Fragment, or this cast throws ClassCastException.
        return fragments[position] as Fragment
    }
}
