/*
 * Posts and cancels the app's persistent "service running" notification. On Xiaomi or Redmi
 * devices with a positive xiaomiBadge, it also posts a second unread-message notification carrying
 * a launcher badge count. showNotification builds each notification through its private builder,
 * which first registers the shared channel on Android 8+, then posts it under a fixed id, and
 * stopNotification cancels both ids. Tapping either notification reopens the activity TxAppManager
 * reports as current, or SplashActivity when there is none.
 */
package com.nortatra.xidi.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.R
import com.nortatra.xidi.TxAppManager

object ForegroundPushManager {

    /**
     * Fixed id, so repeated showNotification calls replace the same notification rather than
     * stacking.
     */
    val notificationId = 200

    var xiaomiNotificationId = 2001

    /**
     * Unread count set from outside. showNotification reads it, and a value of zero or less skips
     * the badge notification.
     */
    var xiaomiBadge: Int = 0

    fun showNotification() {
        createForegroundNotification().also {
            val notificationManager = NotificationManagerCompat.from(MyApplication.app)
            notificationManager.notify(notificationId, it)
        }
        // Build.BRAND is compared case-insensitively, so "Xiaomi" and "REDMI" both match.
        if (xiaomiBadge > 0 && (Build.BRAND.equals("xiaomi", ignoreCase = true) || Build.BRAND.equals("redmi", ignoreCase = true))) {
            createMiuiNotification(xiaomiBadge).also {
                // The badge is capped at 99, e.g. 150 unread shows 99.
                BadgeUtils.setXiaomiBadge(if (xiaomiBadge > 99) 99 else xiaomiBadge, it)
                val notificationManager = NotificationManagerCompat.from(MyApplication.app)
                notificationManager.notify(xiaomiNotificationId, it)
            }
        }
    }

    /**
     * Cancels both ids, even if the badge notification was never posted.
     */
    fun stopNotification() {
        NotificationManagerCompat.from(MyApplication.app).cancel(notificationId)
        NotificationManagerCompat.from(MyApplication.app).cancel(xiaomiNotificationId)
    }

    private fun createForegroundNotification(): Notification {
        with(NotificationManagerCompat.from(MyApplication.app)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels need Android 8+, and both builders use this same channel id.
                val channel = NotificationChannel("notification_channel_id_01", "Foreground Service Notification", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "Channel description"
                channel.enableLights(false)
                channel.setSound(null, null)
                channel.enableVibration(false)
                createNotificationChannel(channel)
            }
        }
        val notification = NotificationCompat.Builder(MyApplication.app, "notification_channel_id_01")
        notification.apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle("喜帝天使")
            setContentText("服务正在运行中")
            setAutoCancel(true)
            // Ongoing marks it as a notification the user cannot swipe away.
            setOngoing(true)
            setWhen(System.currentTimeMillis())
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Points the launcher intent at the current activity's class if there is one,
            // otherwise at the splash screen by class name.
            if (TxAppManager.getInstance().currentActivity() != null) {
                intent.setComponent(ComponentName(MyApplication.app, TxAppManager.getInstance().currentActivity().javaClass))
            } else {
                intent.setComponent(ComponentName(MyApplication.app, "com.nortatra.xidi.ui.activity.SplashActivity"))
            }
            // NEW_TASK is needed to start an activity from outside an activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // Request code 1 differs from the badge notification's 2, which keeps their
            // PendingIntents separate, and CANCEL_CURRENT replaces any earlier one with the same
            // code.
            setContentIntent(PendingIntent.getActivity(MyApplication.app, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
        }
        return notification.build()
    }

    private fun createMiuiNotification(num:Int): Notification {
        with(NotificationManagerCompat.from(MyApplication.app)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("notification_channel_id_01", "Foreground Service Notification", NotificationManager.IMPORTANCE_MIN)
                channel.description = "Channel description"
                channel.enableLights(false)
                channel.setSound(null, null)
                channel.enableVibration(false)
                createNotificationChannel(channel)
            }
        }
        val notification = NotificationCompat.Builder(MyApplication.app, "notification_channel_id_01")
        notification.apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle("喜帝天使")
            setContentText("您有新的未读消息，速去查看吧！")
            setAutoCancel(true)
            // Unlike the service notification, this one can be dismissed.
            setOngoing(false)
            setWhen(System.currentTimeMillis())

            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            if (TxAppManager.getInstance().currentActivity() != null) {
                intent.setComponent(ComponentName(MyApplication.app, TxAppManager.getInstance().currentActivity().javaClass))
            } else {
                intent.setComponent(ComponentName(MyApplication.app, "com.nortatra.xidi.ui.activity.SplashActivity"))
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

            setContentIntent(PendingIntent.getActivity(MyApplication.app, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT))
        }
        return notification.build()
    }
}
