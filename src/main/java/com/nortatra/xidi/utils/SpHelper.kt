/*
 * Typed get, put, remove and clear helpers over private SharedPreferences files looked up by name;
 * writes use apply(), so memory updates at once and disk asynchronously.
 */
package com.nortatra.xidi.utils

import android.content.Context
import android.content.SharedPreferences
import com.nortatra.xidi.MyApplication

/** 未指定文件时使用的 SharedPreferences 文件 */
private const val DEF_SP_FILE = "SaveSpKey"

private fun sp(file: String): SharedPreferences =
    MyApplication.app.getSharedPreferences(file, Context.MODE_PRIVATE)

/**
 * The getter is chosen by the runtime type of default: a 0L default reads with getLong; a null or
 * Double default throws IllegalArgumentException, and a default of another type than the stored
 * one makes SharedPreferences throw ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(file: String, key: String, default: T): T {
    val sp = sp(file)
    return when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is String -> sp.getString(key, default)
        else -> throw IllegalArgumentException("不支持的类型")
    } as T
}

fun putSpValue(file: String, key: String, value: Any?) {
    val editor = sp(file).edit()
    // Values other than the four primitives are stored as toString(); a null value goes through
    // putString(key, null), which removes the key.
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value?.toString())
    }
    editor.apply()
}

fun putSpValue(key: String, value: Any?) = putSpValue(DEF_SP_FILE, key, value)

fun putDefSpValue(key: String, value: String?) = putSpValue(DEF_SP_FILE, key, value)

fun removeSpValue(file: String, key: String) = sp(file).edit().remove(key).apply()

fun clearSpValue(file: String) = sp(file).edit().clear().apply()
