/*
 * Formats Unix-second timestamps and the current time into Chinese-locale date strings using
 * shared SimpleDateFormat instances, and rounds the current time down to a half hour.
 */
package com.nortatra.xidi.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formatters are shared top-level values: some are created lazily on first use, others when the
 * file loads.
 */
val sdf by lazy { SimpleDateFormat("yyyy 年 MM 月 dd 日 HH:mm", Locale.CHINA) }

val sdfhm = SimpleDateFormat("HH:mm", Locale.CHINA)

val sdfym by lazy { SimpleDateFormat("yyyy 年 MM 月", Locale.CHINA) }

val sdfymd by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA) }

val sdfymdhm = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

/**
 * 时间戳转化 日时间格式
 */
fun getDateYMDHMTime(time: Long): String {
    // Input is in seconds, multiplied by 1000 for Date's milliseconds.
    val date = Date(time * 1000)
    return sdf.format(date)
}

/**
 * 时间戳转化 时分时间格式
 */
fun getDateHMTime(time: Long): String {
    val date = Date(time * 1000)
    return sdfhm.format(date)
}

/**
 * 时间戳转化 日时间格式
 */
fun getDateYMTime(time: Long): String {
    val date = Date(time * 1000)
    return sdfym.format(date)
}

/**
 * 获得当前时间 时分时间格式
 */
fun getCurrentHMTimeStr(): String {
    val date = Date()
    return sdfhm.format(date)
}

fun getCurrentHMCreateTimeStr(): String {
    val nowTimeStr = getCurrentHMTimeStr()
    val list = nowTimeStr.split(":")
    if (list.isEmpty() || list.size<2) return ""
    val hhNum = list[0].toLongOrNull()
    val mmNum = list[1].toLongOrNull()

    // Rounds minutes down to :00 or :30, e.g. "14:45" gives "14:30". toLongOrNull drops the
    // leading zero, so "09:05" gives "9:00".
    return if (hhNum==null || mmNum==null) "" else if (mmNum<30) "$hhNum:00" else "$hhNum:30"
}

/**
 * 获得当前时间 年月日时间格式
 */
fun getCurrentYMDTimeStr(): String {
    val date = Date()
    return sdfymd.format(date)
}

/**
 * 获得当前时间 年月日时分时间格式
 */
fun getCurrentYMDHMTimeStr(): String {
    val date = Date()
    return sdfymdhm.format(date)
}

fun getCurrentYMDHMCreateTimeStr(): String {
    // Joins today's date and the half-hour time with one space.
    return getCurrentYMDTimeStr()+" "+ getCurrentHMCreateTimeStr()
}

fun isWeekend(): Boolean {
    val cal = Calendar.getInstance()
    cal.time = Date()
    try {
        // Uses the default time zone and locale of Calendar.getInstance().
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
    } catch (e: Exception) {
    }

    return false
}
