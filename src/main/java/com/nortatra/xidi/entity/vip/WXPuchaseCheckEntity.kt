/*
 * Carries a purchase check result as Int flags and counts plus message texts.
 */
package com.nortatra.xidi.entity.vip

data class WXPuchaseCheckEntity(
    val auto_renew_message: String,
    val dealed_iap_number: Int,
    val is_pay_succeed: Int,
    val need_deal_iap_number: Int,
    val pay_message: String
)
