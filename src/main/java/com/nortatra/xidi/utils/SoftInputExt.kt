/*
 * Hides the soft keyboard using the focused view's window token or, with no focus, the decor
 * view's; returns quietly when neither view nor InputMethodManager is available.
 */
package com.nortatra.xidi.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * 隐藏软键盘
 */
fun hideSoftInput(activity: Activity) {
    val view = activity.currentFocus ?: activity.window?.decorView ?: return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
