/*
 * Observer that casts each emitted value to ApiResponse of HpUserMediasEntity and passes it to
 * parseResult with MediasSuccessHandler and MediasErrorHandler, both holding this observer.
 */
package com.nortatra.xidi.ui.activity.user

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

class MediasResponseObserver<T>(internal val activity: TxUserHomeActivity) : Observer<T> {
    override fun onChanged(value: T) {
        // T is unchecked here; an emitted value that is not an ApiResponse throws
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val response = value as ApiResponse<HpUserMediasEntity>
        response.parseResult(
                onSuccess = MediasSuccessHandler(this),
                onError = MediasErrorHandler(this)
        )
    }
}
