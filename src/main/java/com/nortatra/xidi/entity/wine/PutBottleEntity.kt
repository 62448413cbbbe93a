/*
 * Carries the bottle type groups plus an optional subtitle and send notice.
 */
package com.nortatra.xidi.entity.wine

data class PutBottleEntity(
    //漂流瓶的类别
        val bottle_groups: List<PutBottleTypeEntity>,
    //subTitle
        val nav_sub_title: String?,
    val send_bottle_notice: String?
)
