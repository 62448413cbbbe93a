/*
 * Holds OtherUserInfoEntity entries plus a nullable next_start_date string.
 */
package com.nortatra.xidi.entity

import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity

data class BlackListEntity(
        val black_users: List<OtherUserInfoEntity>, val next_start_date: String?
)
