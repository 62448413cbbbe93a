/*
 * Error callback for DefaultResponseObserver; shows errorMsg as a toast on the observer's
 * activity.
 */
package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.extend.toast

internal class DefaultErrorHandler(private val observer: DefaultResponseObserver<*>) : (String, Int) -> Unit {
    override fun invoke(errorMsg: String, errorCode: Int) {
        observer.activity.toast(errorMsg)
    }
}
