/*
 * Lets the user pick profile photos up to a total of nine, uploads them through FileUploader, and
 * sends the resulting URLs to the host's view model. The picker callback collects local file paths
 * and shows loading. The upload callback then either hides loading and shows a toast, or stores
 * the URLs in host.imageURLs and posts them signed.
 */
package com.nortatra.xidi.ui.activity.user

import android.view.View
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.network.AliOSSUploadScene
import com.nortatra.xidi.network.FileUploader
import com.nortatra.xidi.utils.UpdateImagUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils

class ImageSelectClickListener(private val host: TxUserHomeActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        // Free slots left out of nine: for example, 6 images already shown gives 3. The image list
        // fragment must already exist, or the !! throws.
        val count = 9 - host.getImgListFragment()!!.mAdapter.data.size
        UpdateImagUtils.update(host, count, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>) {
                if (result.size <= 0) {
                    host.toast("上传失败")
                    return
                }
                val imageFiles = ArrayList<String>(0)
                for (item in result) {
                    // On Android Q and later the androidQToPath copy is used; otherwise the
                    // compressed path is used.
                    val filePath = if (SdkVersionUtils.checkedAndroid_Q()) {
                        item.androidQToPath
                    } else {
                        item.compressPath
                    }
                    imageFiles.add(filePath)
                }
                host.showLoading(false)
                FileUploader.upload(host, AliOSSUploadScene.PROFILE_PHOTO, imageFiles) {
                    // Loading is dismissed here only on failure; the success path leaves it
                    // showing.
                    if (it.isNullOrEmpty()) {
                        host.dismissLoading()
                        host.toast("上传失败")
                    }
                    if (!it.isNullOrEmpty()) {
                        host.imageURLs = it
                        val map = basePostBody()
                        map["media_urls"] = host.imageURLs!!
                        sign(map)
                        host.mViewModel.sendImage(map)
                    }
                }
            }

            override fun onCancel() {}
        })
        // With nine or more images already shown, a toast also states the nine-photo limit.
        if (host.getImgListFragment()!!.mAdapter.data.size >= 9) {
            host.toast("为了让形象照质量更高，目前只允许上传9张~")
        }
    }
}
