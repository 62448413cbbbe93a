package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.callback.MoreCallback
import com.nortatra.xidi.viewmodel.VipViewModel

class UserMoreDialog() : BaseVMDialogFragment<VipViewModel>() {
    // userIsBack is kept in the arguments, so the system re-creates the dialog with it; the
    // callback is not kept then.
    constructor(userIsBack: Boolean, callback: MoreCallback) : this() {
        arguments = Bundle().apply { putBoolean("userIsBack", userIsBack) }
        this.callback = callback
    }

    val userIsBack: Boolean get() = requireArguments().getBoolean("userIsBack")
    var callback: MoreCallback? = null

    override fun initView() {
        // The label follows userIsBack, but both states fire the same onBlackList, so the callback
        // must decide add or remove itself.
        if (userIsBack) {
            view!!.findViewById<TextView>(R.id.tvBack).text = "解除黑名单"
        }else{
            view!!.findViewById<TextView>(R.id.tvBack).text = "加入黑名单"
        }
        // Outside taps are ignored; only a button closes the dialog.
        mCanceledOnTouchOutside = false
        // Each action runs its callback before dismiss, while the fragment is still attached.
        view!!.findViewById<TextView>(R.id.tvChat).setOnClickListener {
            callback?.onChat()
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            callback?.onBlackList()
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvReport).setOnClickListener {
            callback?.onReport()
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvHandle).setOnClickListener {
            callback?.onHandle()
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {

    }

    override fun registerVMObserve() {

    }

    override fun layoutId(): Int =R.layout.dialog_user_more
}
