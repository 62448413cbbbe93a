/*
 * Describes one settings row: only title is required, while icon, intro and needMargin default to
 * null, empty and false.
 */
package com.nortatra.xidi.entity

data class SettingEntity(
    val resIcon: Int?=null,
    val title: String,
    val intro: String="",
    val needMargin: Boolean=false
)
