/*
 * Sets an unread count on a notification through reflection, acting only when the notification's
 * own class declares an extraNotification field.
 */
package com.nortatra.xidi.utils

import android.app.Notification

/**
 * 桌面角标
 */
object BadgeUtils {
    /**
     * 小米角标：MIUI 的通知带 extraNotification，通过反射设置未读数；其他系统没有该字段，不做处理
     */
    fun setXiaomiBadge(count: Int, notification: Notification) {
        try {
            val field = notification.javaClass.getDeclaredField("extraNotification")
            field.isAccessible = true
            // A null field value leaves nothing to set.
            val extra = field.get(notification) ?: return
            extra.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType)
                .invoke(extra, count)
        } catch (e: Exception) {
            // 非 MIUI 系统
        }
    }
}
