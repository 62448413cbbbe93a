/*
 * All three fields are nullable, so readers must handle a missing value.
 */
package com.nortatra.xidi.entity

data class LaunchAppEntity(
    val unread_notice: Int?,
    val is_wallet_notice: Int?,
    val wallet_des: String?
)
