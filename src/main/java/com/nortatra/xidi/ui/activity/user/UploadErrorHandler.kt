/*
 * Error callback for UploadResponseObserver; shows errorMsg as a toast on the observer's activity.
 */
package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.extend.toast

internal class UploadErrorHandler(private val observer: UploadResponseObserver<*>) : (String, Int) -> Unit {
    override fun invoke(errorMsg: String, errorCode: Int) {
        observer.activity.toast(errorMsg)
    }
}
