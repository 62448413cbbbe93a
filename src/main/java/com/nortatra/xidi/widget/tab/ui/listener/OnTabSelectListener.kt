package com.nortatra.xidi.widget.tab.ui.listener

/**
 * tab 点击回调
 */
interface OnTabSelectListener {
    /** 切换到另一个 tab */
    fun onTabSelect(position: Int)

    /** 再次点击当前 tab */
    fun onTabReselect(position: Int)
}
