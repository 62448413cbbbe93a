/*
 * Shows the error message from a failed purchase request as a toast and leaves the dialog open.
 */
package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.extend.toast

class PurchaseErrorHandler(private val observer: PurchaseResultObserver):  (String, Int) -> Unit {
    override fun invoke(errorMsg: String, errorCode: Int) {
        observer.dialog.toast(errorMsg)
    }
}
