/*
 * Passes each emitted OSS auth API response to parseResult, along with an avatar upload handler
 * and an error handler that are both built around the login activity.
 */
package com.nortatra.xidi.ui.activity.login

import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.network.ApiResponse

/**
 * The activity is kept only to pass it into the handlers.
 */
class ParseOssAuthObserver(private val activity: LoginEditPersonalInformationActivity) :
    Observer<ApiResponse<OSSAuthEntity>> {
    /**
     * New handler instances are created for every response this observer receives.
     */
    override fun onChanged(response: ApiResponse<OSSAuthEntity>) {
        // Both handlers receive the activity, not this observer.
        response.parseResult(
            AvatarUploadHandler(activity),
            AvatarUploadErrorHandler(activity)
        )
    }

}
