package com.nortatra.xidi.utils

/**
 * Callback receiving a single boolean result as isFlog.
 */
interface PermissionListener {
    fun requestResult(isFlog: Boolean)
}
