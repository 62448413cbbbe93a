/*
 * Holds a recorded file's path together with its duration value.
 */
package com.nortatra.xidi.ui.dialog

data class RecordInfo(
    val path: String,
    val duration: Int
)
