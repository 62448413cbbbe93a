/*
 * Holds payment request fields, all as strings; `package` needs backquotes because package is a
 * Kotlin keyword.
 */
package com.nortatra.xidi.entity.vip

data class WXPurchaseContentEntity(
    val nonceStr: String,
    val `package`: String,
    val partnerId: String,
    val prepayId: String,
    val sign: String,
    val timeStamp: String,
    val trade_no: String
)
