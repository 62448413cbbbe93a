package com.nortatra.xidi.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 权限工具类
 */
object PermissionUtils {
    /**
     * 是否已授予该权限
     */
    fun isAuthorized(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
