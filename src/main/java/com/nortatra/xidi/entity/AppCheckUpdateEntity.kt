/*
 * Carries four non-null strings: apk URL, new version, update content and update type.
 */
package com.nortatra.xidi.entity

data class AppCheckUpdateEntity(
    val apk_url: String,
    val new_version: String,
    val update_content: String,
    val update_type: String
)
