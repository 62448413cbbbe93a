package com.nortatra.xidi.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity

/**
 * 消息通知: itemType 1 系统通知, 2 关注通知
 */
data class NoticeMultiEntity(
    override val itemType: Int,
    val msg: String,
    val label: String,
    val user: OtherUserInfoEntity?
) : MultiItemEntity
