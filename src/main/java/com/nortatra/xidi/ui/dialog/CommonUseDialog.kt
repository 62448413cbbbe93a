/*
 * Shows a centered confirmation dialog with a title, a message and one or two buttons, configured
 * entirely through the arguments bundle that newInstance builds. initView reads that bundle, picks
 * one of two button layouts, can hide the left button, and sets the texts on the buttons of both
 * layouts. Every button reports LEFT_BUTTON_CLICK or RIGHT_BUTTON_CLICK to customCallback, skipped
 * when it is null, and then dismisses. The bundle keys written in newInstance must match the ones
 * read in initView and isCancelable.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.visible
import com.noober.background.view.BLTextView
import com.tencent.qcloud.tuicore.util.ScreenUtil

/**
 * Build it with newInstance so it has arguments; otherwise requireArguments in initView and
 * isCancelable would throw. The system re-creates it with the same arguments.
 */
class CommonUseDialog : BaseDialogFragment(){
    /**
     * These are the result codes passed as the first argument to customCallback; this dialog
     * always passes null as the second argument.
     */
    companion object {
        const val RIGHT_BUTTON_CLICK = 1
        const val LEFT_BUTTON_CLICK = 0

        /**
         * title    标题  [String]
         * content  内容  [String]
         * leftText 左按钮文字 [String]
         * rightText 右按钮文字 [String]
         */
        fun newInstance(
            title : String = "提示",
            content : String = "是否执行该操作",
            leftText: String = "取消",
            rightText: String = "确认",
            cancelable : Boolean = true,
            oneBtn : Boolean = false,
            wrapBtn : Boolean = false
        ) : CommonUseDialog{
            // The keys written here are the exact strings read back later, so renaming a key on
            // only one side makes the reader fall back to its default.
            val dialog = CommonUseDialog()
            val bundle = Bundle()
            bundle.putString("title",title)
            bundle.putString("content",content)
            bundle.putString("leftText",leftText)
            bundle.putString("rightText",rightText)
            bundle.putBoolean("cancelable",cancelable)
            bundle.putBoolean("oneBtn",oneBtn)
            bundle.putBoolean("wrapBtn",wrapBtn)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getGravity() = Gravity.CENTER

    /**
     * The width is 80% of the screen width, truncated, so a 1080 px screen gives 864.
     */
    override fun getWidth() = (ScreenUtil.getScreenWidth(mContext) * 0.8).toInt()

    /**
     * Falls back to true when the key is missing.
     */
    override fun isCancelable(): Boolean = requireArguments().getBoolean("cancelable",true)

    override fun initView() {
        val bundle = requireArguments()
        requireView().findViewById<TextView>(R.id.tvTitle).text = bundle.getString("title","")
        requireView().findViewById<TextView>(R.id.tvContent).text = bundle.getString("content","")


        // When wrapBtn is true, the wrap layout is shown and the weight layout is hidden; when it
        // is false, nothing is toggled here, so the layout file's own visibility decides.
        if (bundle.getBoolean("wrapBtn",false)){
            requireView().findViewById<LinearLayout>(R.id.wrap_btn_layout).visible()
            requireView().findViewById<LinearLayout>(R.id.weight_btn_layout).gone()
        }
        // The left button is hidden in both layouts because either layout may be the visible one;
        // only the right button remains.
        if (bundle.getBoolean("oneBtn",false)){
            //隐藏左按钮
            requireView().findViewById<BLTextView>(R.id.stvLeftBtn).gone()
            requireView().findViewById<BLTextView>(R.id.stvLeftBtn_wrap).gone()

        }
        // The texts are set on both button sets whatever layout is showing, so switching layouts
        // needs no extra code.
        requireView().findViewById<BLTextView>(R.id.stvLeftBtn).text = bundle.getString("leftText","")
        requireView().findViewById<BLTextView>(R.id.stvRightBtn).text = bundle.getString("rightText","")

        requireView().findViewById<BLTextView>(R.id.stvLeftBtn_wrap).text = bundle.getString("leftText","")
        requireView().findViewById<BLTextView>(R.id.stvRightBtn_wrap).text = bundle.getString("rightText","")


        // The callback runs before dismiss is requested, so the handler sees the click while the
        // dialog is still open.
        requireView().findViewById<BLTextView>(R.id.stvLeftBtn).clickNoRepeat {
            customCallback?.callback(LEFT_BUTTON_CLICK,null)
            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.stvRightBtn).clickNoRepeat {
            customCallback?.callback(RIGHT_BUTTON_CLICK,null)
            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.stvLeftBtn_wrap).clickNoRepeat {
            customCallback?.callback(LEFT_BUTTON_CLICK,null)
            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.stvRightBtn_wrap).clickNoRepeat {
            customCallback?.callback(RIGHT_BUTTON_CLICK,null)
            dismiss()
        }

    }

    /**
     * Nothing is loaded here; all content comes from the arguments in initView.
     */
    override fun initData() {
    }

    override fun layoutId() = R.layout.dialog_common_use
}
