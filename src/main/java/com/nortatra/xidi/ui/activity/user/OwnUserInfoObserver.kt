/*
 * Treats each LiveData value as an ApiResponse of user info. A non-null payload fills the host
 * screen through setUserMessage, and an error shows its message as a toast.
 */
package com.nortatra.xidi.ui.activity.user

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.network.ApiResponse

class OwnUserInfoObserver<T>(private val host: TxUserHomeActivity) : Observer<T> {

    override fun onChanged(result: T) {
        @Suppress("UNCHECKED_CAST")
        (result as ApiResponse<UserInfoEntity>).parseResult({ data ->
            data?.let {
                host.setUserMessage(it)
            }
        }, { errorMsg, _ ->
            host.toast(errorMsg)
        })
    }
}
