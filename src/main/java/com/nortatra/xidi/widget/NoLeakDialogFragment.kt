/*
 * DialogFragment base holding two optional callbacks: dismissCallback runs after each dismiss, and
 * both references are dropped in onDestroy so the callbacks, and whatever they capture, are not
 * kept past the fragment's life.
 */
package com.nortatra.xidi.widget

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * 回调不持有外部引用的 DialogFragment: 关闭时释放回调
 */
open class NoLeakDialogFragment : AppCompatDialogFragment() {

    fun interface CustomCallback {
        fun callback(type: Int, data: Any?)
    }

    fun interface DismissCallback {
        fun callback()
    }

    var customCallback: CustomCallback? = null
    var dismissCallback: DismissCallback? = null

    /**
     * Setters return this for chaining and may be overridden by subclasses.
     */
    open fun setCustomCallback(callback: CustomCallback?): NoLeakDialogFragment {
        customCallback = callback
        return this
    }

    open fun setDismissCallback(callback: DismissCallback?): NoLeakDialogFragment {
        dismissCallback = callback
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.callback()
    }

    override fun onDestroy() {
        super.onDestroy()
        customCallback = null
        dismissCallback = null
    }
}
