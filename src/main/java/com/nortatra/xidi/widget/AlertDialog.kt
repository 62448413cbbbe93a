/*
 * Dialog built from a layout resource through a nested builder; the builder collects layout,
 * width, cancelability and cancel listener, and show() applies them to a fresh dialog and displays
 * it.
 */
package com.nortatra.xidi.widget

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * 自定义布局的对话框(加载框等)
 */
class AlertDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {

    /**
     * Each show() creates and shows a new dialog, so one builder can produce several.
     */
    class Builder(private val context: Context, private val themeResId: Int) {
        private var layoutId = 0
        private var fullWidth = false
        private var cancelable = true
        private var onCancelListener: DialogInterface.OnCancelListener? = null

        fun setContentView(layoutId: Int) = apply { this.layoutId = layoutId }

        fun fullWidth() = apply { fullWidth = true }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setOnCancelListener(listener: DialogInterface.OnCancelListener) = apply { onCancelListener = listener }

        fun show(): AlertDialog {
            val dialog = AlertDialog(context, themeResId)
            dialog.setContentView(layoutId)
            dialog.setCancelable(cancelable)
            dialog.setOnCancelListener(onCancelListener)
            dialog.show()
            // The width change comes after show(); a full-width dialog matches its parent's width
            // while its height still wraps the content.
            if (fullWidth) {
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }
}
