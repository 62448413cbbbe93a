/*
 * Defines purchase result codes and a result carrying a code and message.
 */
package com.nortatra.xidi.entity.vip

/**
 * 支付结果
 */

const val  SDK_SUCCESS = 0
const val  SDK_CANCEL = 1
const val  SDK_ERROR = 2
const val  SDK_OTHER_ERROR= 3

/**
 * Default code 0 equals SDK_SUCCESS.
 */
data class SDKPurchaseResult(
        val code:Int = 0,
        val message:String = ""
)
