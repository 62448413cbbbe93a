/*
 * Hashes bytes with MD5 and returns the digest as lowercase hex, which is 32 characters for the
 * 16-byte digest.
 */
package com.nortatra.xidi.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.internal.and

object EncodeUtil {
    fun encryptionMD5(message: ByteArray): String {
        try {
            // 创建具有指定算法名称的信息摘要
            val md5 = MessageDigest.getInstance("MD5")
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            val digest = md5.digest(message)
            val builder = StringBuilder(2 * digest.size)
            for (aDigest in digest) {
                // Masking with 255 turns signed bytes into 0..255, e.g. byte -1 becomes 255,
                // printed "ff".
                val v = aDigest and 255
                if (v < 16) builder.append('0') // 每个字节用16进制表示的话，使用两个字符，所以不够的话补上0
                builder.append(Integer.toHexString(v))
            }
            return builder.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception, so callers get an empty string.
        return ""
    }
}
