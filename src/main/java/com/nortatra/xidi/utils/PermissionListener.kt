package com.nortatra.xidi.utils

/**
 * Callback receiving a single boolean result as granted.
 */
interface PermissionListener {
    fun requestResult(granted: Boolean)
}
