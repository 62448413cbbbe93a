/*
 * Holds one bottle's content as a data record; only bottle_id and need_vip can be reassigned after
 * construction, and gender_str is the only field callers may omit.
 */
package com.nortatra.xidi.entity.wine

/**
 * equals, hashCode and copy cover every constructor property, so reassigning bottle_id or need_vip
 * changes an instance's hash.
 */
data class BottleContentEntity(
    val alert_content: String,
    val alert_title: String,
    val bottle_create_time: String,
    var bottle_id: Int,
    val bottle_num: Int,
    val bottle_type: String,
    val bottle_type_name: String,
    val content: String,
    val im_user_id: String,
    val is_attach: Int,
    var need_vip: Int,
    val user_des: String,
    val user_gender: Int,
    val user_id: Int,
    val vip_bottle: Int,
    val vip_des: String,
    val user_operation_tag: String,
    val vip_promotion_des: String,
    val disable_reply_edit: Int,
    val reply_edit_placehold: String,
    val images: List<String>,
    val voice: String,
    val voice_sec: Int,
    val price_des: String,
    val android_iap_id: String,

    val interaction_type: String,
    val content_extra_type: String,
    val can_see: Int,
    val block_see_tips: String,
    val gender_str: String = "",
)
