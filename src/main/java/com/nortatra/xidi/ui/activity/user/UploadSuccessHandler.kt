/*
 * Success callback for uploads: shows a fixed toast, then asks the activity's view model for this
 * user's medias with a signed request body; the response value itself is ignored.
 */
package com.nortatra.xidi.ui.activity.user

import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast

internal class UploadSuccessHandler(private val observer: UploadResponseObserver<*>) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        onUploaded(value)
    }

    private fun onUploaded(value: Any?) {
        observer.activity.toast("照片上传成功")

        // Reload the user's media list after a successful upload
        val body = basePostBody()
        // userId must be non-null and accepted by toInt, otherwise this throws before any request
        // is made.
        body["user_id"] = observer.activity.userId!!.toInt()
        // sign runs after user_id is set, so the body is signed with user_id already in it.
        body.sign()
        observer.activity.mViewModel.getUserMedias(body)
    }
}
