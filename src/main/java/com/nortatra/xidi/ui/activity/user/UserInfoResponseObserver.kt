/*
 * Observer that casts each emitted value to ApiResponse of OtherUserInfoEntity and passes it to
 * parseResult with UserInfoSuccessHandler and UserInfoErrorHandler, both holding this observer.
 */
package com.nortatra.xidi.ui.activity.user

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

class UserInfoResponseObserver<T>(internal val activity: TxUserHomeActivity) : Observer<T> {
    override fun onChanged(value: T) {
        // T is unchecked here; an emitted value that is not an ApiResponse throws
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val response = value as ApiResponse<OtherUserInfoEntity>
        response.parseResult(
                onSuccess = UserInfoSuccessHandler(this),
                onError = UserInfoErrorHandler(this)
        )
    }
}
