/*
 * Centered invite-code input dialog that reports its result through a CustomCallback set with
 * setCustomCallback. Close reports an empty string and Sure reports only non-empty text, so an
 * empty string tells the caller the dialog was closed without a code.
 */
package com.nortatra.xidi.ui.dialog

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.dialog.TxBaseDialogBuilder
import com.nortatra.xidi.base.dialog.TxBaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.toast

class HpInivteInputDialog :TxBaseDialogFragment() {


    companion object{
        fun getInstance():HpInivteInputDialog{
            return HpInivteInputDialog()
        }
    }

    override fun getDialogBuilder(): TxBaseDialogBuilder {
        // Height wraps content; setOutCancel(true) lets an outside tap dismiss it, which invokes
        // no callback.
        return TxBaseDialogBuilder().setStyleId(R.style.PXCenterDialog)
            .setGravity(Gravity.CENTER)
            .setHeight(PARAMS_WrapContent)
            .setWidth(82)
            .setOutCancel(true)
    }

    override fun getContentView(): Int {
       return R.layout.hp_dialog_invite_input
    }

    override fun initData() {
    }

    override fun initView(view: View?) {
        view?.findViewById<TextView>(R.id.mTvClose)?.clickNoRepeat {
            // mCallback must be set before either button is tapped, or the non-null assertion
            // throws.
            mCallback!!.callback("")
            dismissDialog()
        }

        view?.findViewById<TextView>(R.id.mTvSure)?.clickNoRepeat {
            val mEdInput=view.findViewById<EditText>(R.id.mEtCode)
            // Empty input shows a toast and keeps the dialog open; whitespace-only text is not
            // empty and is passed on as typed.
            if(mEdInput.text.isNullOrEmpty()){
                toast("请输入邀请码")
            }else{
                mCallback!!.callback(mEdInput.text.toString())
                dismissDialog()
            }
        }
    }


    private var mCallback: CustomCallback? = null

    /**
     * Returns this so it can be chained after getInstance().
     */
    public fun setCustomCallback(callback:CustomCallback):HpInivteInputDialog{
        mCallback=callback
        return this
    }

    interface CustomCallback{
        fun callback(text:String?)
    }
}
