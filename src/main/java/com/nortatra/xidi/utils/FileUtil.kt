/*
 * Deletes a path, recursing into directories; a null, empty or missing path returns false without
 * touching the file system.
 */
package com.nortatra.xidi.utils

import java.io.File

/**
 * 文件工具类
 */
object FileUtil {
    /**
     * 删除文件或目录，路径为空或不存在时返回 false
     */
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.exists()) return false
        return if (file.isDirectory) file.deleteRecursively() else file.delete()
    }
}
