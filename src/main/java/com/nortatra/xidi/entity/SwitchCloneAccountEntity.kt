/*
 * Carries clone_code and clone_phone together as one immutable value with value-based equality.
 */
package com.nortatra.xidi.entity

data class SwitchCloneAccountEntity(
    val clone_code: String,
    val clone_phone: String
)
