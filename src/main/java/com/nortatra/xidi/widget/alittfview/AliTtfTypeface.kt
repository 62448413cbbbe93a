/*
 * Loads the asset font at most once per process and hands it to text views, keeping their existing
 * style.
 */
package com.nortatra.xidi.widget.alittfview

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/**
 * 阿里字体: 从 assets 读取一次后缓存; 资源缺失时返回 null, 控件保持默认字体
 */
internal object AliTtfTypeface {
    const val ASSET_PATH = "fonts/AliTtf.ttf"

    /**
     * Set even after a failed load, so a missing asset is not retried and get keeps returning
     * null.
     */
    private var loaded = false
    private var typeface: Typeface? = null

    /**
     * Synchronized so concurrent first calls load the asset only once.
     */
    @Synchronized
    fun get(context: Context): Typeface? {
        if (!loaded) {
            typeface = try {
                Typeface.createFromAsset(context.applicationContext.assets, ASSET_PATH)
            } catch (e: Exception) {
                null
            }
            loaded = true
        }
        return typeface
    }

    /** 换成阿里字体, 保留 xml 里的粗体/斜体样式 */
    fun apply(view: TextView) {
        val tf = get(view.context) ?: return
        view.setTypeface(tf, view.typeface?.style ?: Typeface.NORMAL)
    }
}
