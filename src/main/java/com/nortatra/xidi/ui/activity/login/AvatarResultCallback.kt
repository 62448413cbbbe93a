/*
 * Picker result listener that stores the first chosen media on the handler's activity and shows it
 * in the avatar view. A null or empty result, and a cancel, leave everything unchanged.
 */
package com.nortatra.xidi.ui.activity.login

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.nortatra.xidi.R

/**
 * 头像选取结果: 记下所选图片并显示
 */
class AvatarResultCallback(private val handler: ViewClickHandler) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: MutableList<LocalMedia>?) {
        val media = result?.firstOrNull() ?: return
        handler.activity.currentMedia = media
        // Prefers the compressed path, then the Android Q copy path, then the original path; first
        // throws if all three are null or empty.
        Glide.with(handler.activity).load(listOf(media.compressPath, media.androidQToPath, media.path).first { !it.isNullOrEmpty() })
            .into(handler.activity.findViewById<ImageView>(R.id.avatar_iv))
    }

    override fun onCancel() {
    }
}
