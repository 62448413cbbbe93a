/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory. Both operations take their directories from cacheDirs, so the size
 * shown covers the same places that clearing empties.
 */
package com.nortatra.xidi.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存统计与清理：内部 cache 目录和外部 cache 目录
 */
object DataCleanManager {

    /**
     * 缓存总大小，如 "0KB"、"356KB"、"1.2MB"
     */
    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { folderSize(it) }
        return formatSize(size)
    }

    /**
     * 清空缓存目录里的内容（目录本身保留）
     */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    private fun cacheDirs(context: Context): List<File> {
        // The internal cache directory is always included.
        val dirs = mutableListOf(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    private fun folderSize(file: File?): Long {
        // A missing file counts as 0, and so does a directory whose listing returns null.
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    /**
     * 不足 1KB 记为 0KB，其余保留一位小数并去掉多余的 0
     */
    private fun formatSize(size: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        // 1024 is a power of two, so these divisions always end and never throw. Worked example:
        // 1,258,291 bytes is 1228.7998 KB; dividing again gives 1.19999 MB, which rounds to 1.2MB.
        // 1024 bytes gives 1.0, which strips to 1KB.
        var value = BigDecimal(size).divide(BigDecimal(1024))
        if (value < BigDecimal.ONE) return "0KB"
        var unit = 0
        // Stops at TB however large the value.
        while (value >= BigDecimal(1024) && unit < units.size - 1) {
            value = value.divide(BigDecimal(1024))
            unit++
        }
        // toPlainString prints 10 rather than 1E+1 after trailing zeros are stripped.
        val text = value.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        return text + units[unit]
    }
}
