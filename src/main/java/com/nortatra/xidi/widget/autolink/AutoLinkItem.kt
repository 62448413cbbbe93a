/*
 * Holds one link match: text range, original and transformed text, and mode.
 */
package com.nortatra.xidi.widget.autolink

data class AutoLinkItem(
        var startPoint: Int,
        var endPoint: Int,
        val originalText: String,
        val transformedText: String,
        val mode: Mode
)
