/*
 * Reports a failed call by toasting its error message on the edit-information activity; the error
 * code is ignored.
 */
package com.nortatra.xidi.ui.activity.login

import com.nortatra.xidi.extend.toast

class AvatarUploadErrorHandler(private val activity: LoginEditPersonalInformationActivity) : (String, Int) -> Unit {
    override fun invoke(errorMsg: String, errorCode: Int) {
        activity.toast(errorMsg)
    }
}
