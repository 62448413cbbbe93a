/*
 * Shows a centered dialog with a text field that cannot be cancelled and returns the typed text
 * through customCallback. newInstance packs the title, prompt, button labels, whether input is
 * required, a length cap and the input type into arguments. initView applies these to the views,
 * focuses the field, schedules the keyboard and then wires both buttons. Confirm sends code 1 with
 * the field's text and closes, except when input is required and the field is blank; cancel only
 * hides the keyboard and closes without calling back. Both closing paths hide the keyboard through
 * the field's window token before dismiss.
 */
package com.nortatra.xidi.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.toast
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.tencent.qcloud.tuicore.util.SoftKeyBoardUtil

class CommonUseInputTextDialog : BaseDialogFragment() {
    companion object{
        /**
         * title    标题  [String]
         * content  内容  [String]
         * leftText 左按钮文字 [String]
         * rightText 右按钮文字 [String]
         * maxLength 内容最大输入长度 [Int] @param >0
         * inputType 输入框类型 [Int] 默认为多行文本 textMultiLine ->131072
         */
        fun newInstance(title : String = "提示", content : String = "请输入",leftText: String = "取消",rightText: String = "确认",needContent : Boolean = true,maxLength : Int = 0, inputType : Int = InputType.TYPE_TEXT_FLAG_MULTI_LINE) : CommonUseInputTextDialog{
            // maxLength defaults to 0 here, which means no cap, because initView applies a filter
            // only for values above zero.
            val dialog = CommonUseInputTextDialog()
            val bundle = Bundle()
            bundle.putInt("inputType",inputType)
            bundle.putBoolean("needContent",needContent)
            bundle.putString("title",title)
            bundle.putString("content",content)
            bundle.putString("leftText",leftText)
            bundle.putString("rightText",rightText)
            bundle.putInt("maxLength",maxLength)
            dialog.arguments = bundle
            return dialog
        }
    }
    override fun getGravity() = Gravity.CENTER

    /**
     * The width is 80% of the screen width, so a 720 px screen gives 576.
     */
    override fun getWidth() = (ScreenUtil.getScreenWidth(mContext) * 0.8).toInt()

    /**
     * Always false, unlike CommonUseDialog, which reads this from its arguments.
     */
    override fun isCancelable() = false

    override fun initView() {
        val bundle = requireArguments()
        requireView().findViewById<TextView>(R.id.tvTitle).text = bundle.getString("title","")
        requireView().findViewById<TextView>(R.id.tvContent).text = bundle.getString("content","")

        requireView().findViewById<BLTextView>(R.id.stvLeftBtn).text = bundle.getString("leftText","")
        requireView().findViewById<BLTextView>(R.id.stvRightBtn).text = bundle.getString("rightText","")
        // The stored int is assigned as it is, so callers can pass any InputType combination, for
        // example InputType.TYPE_CLASS_NUMBER for digits only.
        requireView().findViewById<BLEditText>(R.id.editAction).inputType = bundle.getInt("inputType",InputType.TYPE_TEXT_FLAG_MULTI_LINE)

        // The -1 default applies only when the key is missing; both 0 and -1 skip the filter. With
        // maxLength 20, the field's filters are replaced by a single 20-character limit.
        val maxLength = bundle.getInt("maxLength",-1)
        if (maxLength>0) {
            requireView().findViewById<BLEditText>(R.id.editAction).filters =
                arrayOf(InputFilter.LengthFilter(maxLength))
        }


        // This runs after the field is configured; the keyboard toggle follows 300 ms later.
        showSoftKeyBoard()

        // Cancel issues no callback, so callers receive only confirm events.
        requireView().findViewById<BLTextView>(R.id.stvLeftBtn).setOnClickListener {
            SoftKeyBoardUtil.hideKeyBoard(requireView().findViewById<BLEditText>(R.id.editAction).windowToken)
            dismiss()
        }
        requireView().findViewById<BLTextView>(R.id.stvRightBtn).setOnClickListener {

            // This is read from the arguments on every click and defaults to true.
            val needContent = requireArguments().getBoolean("needContent",true)
            if (needContent){

                // isNullOrBlank treats whitespace as empty, so "   " shows the toast and the
                // dialog stays open with the keyboard up.
                if (requireView().findViewById<BLEditText>(R.id.editAction).text.isNullOrBlank()) {
                    toast("你还没有输入内容哦")
                }else {
                    // The text is sent untrimmed, so " hi " reaches the callback as it is.
                    customCallback?.callback(1, requireView().findViewById<BLEditText>(R.id.editAction).text.toString())
                    SoftKeyBoardUtil.hideKeyBoard(requireView().findViewById<BLEditText>(R.id.editAction).windowToken)
                    dismiss()
                }
            }
            // This branch excludes the one above; when input is not required, even "" is sent with
            // code 1.
            if (!needContent){
                customCallback?.callback(1, requireView().findViewById<BLEditText>(R.id.editAction).text.toString())
                SoftKeyBoardUtil.hideKeyBoard(requireView().findViewById<BLEditText>(R.id.editAction).windowToken)
                dismiss()
            }


        }
    }

    /**
     * Focus is requested at once, while the keyboard change waits 300 ms on the field's handler.
     */
    private fun showSoftKeyBoard(){
        requireView().findViewById<BLEditText>(R.id.editAction).isFocusable = true
        requireView().findViewById<BLEditText>(R.id.editAction).isFocusableInTouchMode = true
        requireView().findViewById<BLEditText>(R.id.editAction).requestFocus()
        //显示键盘
        requireView().findViewById<BLEditText>(R.id.editAction).postDelayed({
            // The dialog may close within the delay; its view is gone then and no keyboard opens.
            val editAction = view?.findViewById<BLEditText>(R.id.editAction) ?: return@postDelayed
            val imm: InputMethodManager = editAction.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's current state rather than only showing it, so
            // the result depends on whether the keyboard is already up when the delay ends.
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
        },300)
    }

    /**
     * Nothing is loaded here; all content comes from the arguments in initView.
     */
    override fun initData() {
    }

    /**
     * This layout must provide every id looked up above, including tvTitle, tvContent, editAction
     * and both buttons.
     */
    override fun layoutId() = R.layout.dialog_common_use_input_text


}
