/*
 * Shows a protocol dialog with a title and text in which two bracketed phrases open web pages, and
 * makes the user agree or disagree. newInstance packs the title, content and both URLs into the
 * arguments. initView and initData read them back with requireArguments, which throws without
 * arguments, so the dialog has to be built through newInstance. Agreeing reports AGREE to
 * customCallback and then dismisses. Disagreeing dismisses and finishes the host activity.
 */
package com.nortatra.xidi.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.widget.autolink.AutoLinkTextView
import com.nortatra.xidi.widget.autolink.MODE_CUSTOM
import com.wuyr.activitymessenger.putExtras

/**
 * 用户协议与隐私协议确认: 同意回调 customCallback(1, null), 不同意退出
 */
class ProtocolConfirmDialog : BaseDialogFragment() {

    companion object {
        /**
         * The code passed to customCallback when the user agrees; nothing is reported on disagree.
         */
        const val AGREE = 1

        fun newInstance(title: String, content: String, url1: String, url2: String): ProtocolConfirmDialog {
            val dialog = ProtocolConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("url1", url1)
                putString("url2", url2)
            }
            return dialog
        }
    }

    override fun layoutId(): Int = R.layout.dialog_protocol_confirm

    override fun isCancelable(): Boolean = false

    override fun initView() {
        val args = requireArguments()
        requireView().findViewById<TextView>(R.id.protocol_title_tv).text = args.getString("title")
        requireView().findViewById<AutoLinkTextView>(R.id.protocol_content_tv).run {
            addAutoLinkMode(MODE_CUSTOM("《用户协议》", "《隐私协议》"))
            setCustomModeColor(Color.parseColor("#FFB300"))
            text = args.getString("content")
            onAutoLinkClick {
                // Any link other than the user-agreement phrase opens url2, so url2 belongs to the
                // privacy phrase.
                val url = if (it.originalText == "《用户协议》") args.getString("url1") else args.getString("url2")
                // The page title is the clicked phrase with the brackets trimmed from both ends,
                // so 《隐私协议》 becomes 隐私协议.
                startActivity(Intent(mContext, CommonWebActivity::class.java)
                    .putExtras("title" to it.originalText.trim('《', '》'), "url" to url))
            }
        }
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.protocol_agree_btn).clickNoRepeat {
            // The callback runs before the dialog is dismissed. With no callback set, agreeing
            // only closes the dialog.
            customCallback?.callback(AGREE, null)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.protocol_disagree_btn).clickNoRepeat {
            dismissAllowingStateLoss()
            // Declining also closes the activity that showed the dialog.
            requireActivity().finish()
        }
    }
}
