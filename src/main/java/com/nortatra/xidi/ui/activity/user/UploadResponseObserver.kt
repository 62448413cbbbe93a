/*
 * Observer that casts each emitted value to ApiResponse and passes it to parseResult with
 * UploadSuccessHandler and UploadErrorHandler, both holding this observer.
 */
package com.nortatra.xidi.ui.activity.user

import androidx.lifecycle.Observer
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

class UploadResponseObserver<T>(internal val activity: TxUserHomeActivity) : Observer<T> {
    override fun onChanged(value: T) {
        // T is unchecked here; an emitted value that is not an ApiResponse throws
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val response = value as ApiResponse<Any>
        response.parseResult(
                onSuccess = UploadSuccessHandler(this),
                onError = UploadErrorHandler(this)
        )
    }
}
