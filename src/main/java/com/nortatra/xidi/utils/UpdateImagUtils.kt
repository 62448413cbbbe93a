/*
 * Opens the picture selector's gallery for still images only, with GlideEngine for thumbnails and
 * previews and with compression and Android Q path transformation on; results or cancel arrive
 * through the given listener.
 */
package com.nortatra.xidi.utils

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 从相册选择图片
 */
object UpdateImagUtils {
    /**
     * 打开相册最多选 maxCount 张，结果经压缩（compressPath，Android Q 起同时写入 androidQToPath）；
     * maxCount 小于 1 时不打开相册，直接回调取消
     */
    fun update(activity: Activity, maxCount: Int, listener: OnResultCallbackListener<LocalMedia>) {
        // A count below 1 never reaches the selector; the listener gets onCancel instead.
        if (maxCount < 1) {
            listener.onCancel()
            return
        }
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .maxSelectNum(maxCount)
            .isGif(false)
            .isCompress(true)
            .isAndroidQTransform(true)
            .forResult(listener)
    }
}
