/*
 * Holds one immutable record of text and integer fields, with no behaviour beyond what a Kotlin
 * data class generates.
 */
package com.nortatra.xidi.entity.userInfo

/**
 * Every property is read-only and non-null, so every value must be supplied when an instance is
 * built. Equals, hashCode, toString and copy use all constructor properties, and no value is
 * parsed or checked here.
 */
data class list(val bottle_group_type: String,
           val bottle_num: Int,
           val bottle_type: String,
           val buy_time: Int,
           val content: String,
           val created_at: String,
           val gender_str: String,
           val id: Int,
           val images: String,
           val last_reply_time: String,
           val last_show_time: String,
           val lock: Int,
           val main_user_id: Int,
           val price: Int,
           val priority: Int,
           val reply_count: Int,
           val reply_rate: Int,
           val report_count: Int,
           val ser_id: Int,
           val show_count: Int,
           val status: Int,
           val user_gender: Int,
           val user_id: Int,
           val user_operation_tag: String,
           val user_vip_kind: Int,
           val voice_sec: Int,
           val voice_url: String,
           val wx_num: String)
