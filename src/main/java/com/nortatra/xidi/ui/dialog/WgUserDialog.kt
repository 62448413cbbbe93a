/*
 * Offers four buttons that each send one setWg request for the user in the arguments, differing
 * only in the modify_param value, and closes after the view model reports success. Clicks go to
 * ManageViewModel.setWg, and the result comes back through postManageLiveData, watched in
 * registerVMObserve. That observer then shows the server message, calls the callback and
 * dismisses.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.callback.UserCallback
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.ManageViewModel

class WgUserDialog() : BaseVMDialogFragment<ManageViewModel>() {
    // userId is kept in the arguments, so the system re-creates the dialog with it; the callback
    // is not kept then.
    constructor(userId: Int, callback: UserCallback) : this() {
        arguments = Bundle().apply { putInt("userId", userId) }
        this.callback = callback
    }

    val userId: Int get() = requireArguments().getInt("userId")
    var callback: UserCallback? = null

    override fun initView() {
        mCanceledOnTouchOutside = false
        // Each click builds a fresh body from basePostBody, so only user_id and modify_param are
        // added on top of its base fields; the dialog stays open until a reply arrives.
        view!!.findViewById<TextView>(R.id.tvName).setOnClickListener {
            mViewModel.setWg(basePostBody().apply {
                put("user_id", userId)
                put("modify_param", "nickname")
            })
        }
        view!!.findViewById<TextView>(R.id.tvAvatar).setOnClickListener {
            mViewModel.setWg(basePostBody().apply {
                put("user_id", userId)
                put("modify_param", "avatar")
            })
        }
        view!!.findViewById<TextView>(R.id.tvIntroduction).setOnClickListener {
            mViewModel.setWg(basePostBody().apply {
                put("user_id", userId)
                put("modify_param", "introduction")
            })
        }
        view!!.findViewById<TextView>(R.id.tvCoverImg).setOnClickListener {
            mViewModel.setWg(basePostBody().apply {
                put("user_id", userId)
                put("modify_param", "cover_img")
            })
        }
        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun registerVMObserve() {
        // Only a successful reply acts; on failure the dialog stays open and no message is shown
        // here.
        mViewModel.postManageLiveData.observe(this) {
            if (it.isSuccess()) {
                toast(it.message)
                callback?.onSuccess()
                dismiss()
            }
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.dialog_user_wg
}
