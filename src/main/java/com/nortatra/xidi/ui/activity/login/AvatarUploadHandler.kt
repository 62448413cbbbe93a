/*
 * Takes the temporary storage credentials fetched for an avatar upload and sends the picked local
 * file to object storage under an "avatar/" key. A null credential object only produces a retry
 * toast. A loading indicator is shown before the upload and dismissed on either outcome. On
 * success the activity is asked to update the user's info with the URL built from host_name plus
 * the same key.
 */
package com.nortatra.xidi.ui.activity.login

import com.nortatra.xidi.R
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.uploadFileByOSS
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class AvatarUploadHandler(private val activity: LoginEditPersonalInformationActivity) : (OSSAuthEntity?) -> Unit {
    override fun invoke(ossAuthEntity: OSSAuthEntity?) {
        if (ossAuthEntity.isNull())
            activity.toast("头像上传失败,请重试")
        else
            with(ossAuthEntity!!) {
                activity.showLoading(false)
                // The object key "avatar/" + uploadFileName must match the path appended to
                // host_name in onSuccess, or the saved avatar URL will not point at the uploaded
                // file.
                uploadFileByOSS(this.access_key_id,
                        this.access_key_secret,
                        this.security_token,
                        this.end_point,
                        this.bucket_name,
                        null,
                        "avatar/" + this.uploadFileName,
                        this.localFilePath,
                        onSuccess = { _, _ ->
                            activity.dismissLoading()
                            activity.updateUserInfo(host_name + "/avatar/" + uploadFileName)
                        },
                        onError = { _, _, _ ->
                            activity.dismissLoading()
                            activity.findViewById<QMUIRadiusImageView>(R.id.avatar_iv).postDelayed({
                                // Posted through the avatar view with a 100 ms delay, so the toast
                                // runs on the main thread after dismissLoading has been called.
                                activity.toast("头像上传失败,请重试")
                            }, 100)
                        })

            }
    }

}
