/*
 * Adds chainable true/false branches on nullable Booleans, where null takes the no branch, and
 * reads the app's label.
 */
package com.nortatra.xidi.utils

import android.content.Context

inline fun Boolean?.yes(block: () -> Unit): Boolean? = apply { if (this == true) block() }

inline fun Boolean?.no(block: () -> Unit): Boolean? = apply { if (this != true) block() }

val Context.appName: String
    get() {
        val pi = packageManager.run {
            getPackageInfo(packageName, 0)
        }

        // A null package info yields the literal text "null".
        return pi?.applicationInfo?.loadLabel(packageManager).toString()
    }

@JvmName("appNameOf")
fun getAppName(context: Context): String = context.appName
