package com.nortatra.xidi.ui.activity.user

import androidx.lifecycle.Observer
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

/**
 * Blacklist check for the profile page; UserBackSetter stores the answer on the host.
 */
class UserBackObserver(internal val host: TxUserHomeActivity) : Observer<ApiResponse<Int>> {
    override fun onChanged(response: ApiResponse<Int>) {
        response.parseResult(UserBackSetter(this))
    }
}
