package com.nortatra.xidi.widget.tab

/**
 * 顶部 tab 分类: 标题 + 分类 id
 */
data class HpTabCateBean(val title: String, val cateId: Int)
