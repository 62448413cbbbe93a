/*
 * Handles a failed bottle-content response by notifying the dialog's over-listener with true and
 * closing the dialog.
 */
package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.network.ApiResponse

class BottleContentResultErrorHandler(
    private val observer: BottleContentResultObserver,
    private val result: ApiResponse<BottleContentEntity>
) : (String, Int) -> Unit {
    override fun invoke(errorMsg: String, errorCode: Int) {
        // Toasts the message held by the response given at construction rather than the errorMsg
        // argument.
        observer.dialog.toast(result.message)
        observer.dialog.mOverDialogListener?.invoke(true)
        observer.dialog.dismissAllowingStateLoss()
    }
}
