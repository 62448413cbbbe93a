/*
 * Carries main_code and main_phone together as one immutable value with value-based equality.
 */
package com.nortatra.xidi.entity

data class SwitchMainAccountEntity(
    val main_code: String,
    val main_phone: String
)
