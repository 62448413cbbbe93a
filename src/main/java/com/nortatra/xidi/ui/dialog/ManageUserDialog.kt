/*
 * Management panel for one user. Most rows post a request through ManageViewModel, either setFh
 * with a ban_hour value or setType with an account_type string. A single postManageLiveData
 * observer handles every result: on success it toasts, notifies the callback and closes. The tvFh
 * row instead opens FhUserDialog as a child dialog, and tvWg only calls callback.onWg. Because
 * callback is not kept in the arguments, after re-creation only the toast and dismiss still
 * happen.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import androidx.lifecycle.Observer
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.callback.ManageCallback
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.ManageViewModel
import kotlinx.android.synthetic.main.dialog_user_manage.*

/**
 * @params userId 用户id
 */
class ManageUserDialog() : BaseVMDialogFragment<ManageViewModel>() {
    // userId is kept in the arguments, so the system re-creates the dialog with it; the callback
    // is not kept then.
    constructor(userId: Int, callback: ManageCallback) : this() {
        arguments = Bundle().apply { putInt("userId", userId) }
        this.callback = callback
    }

    // getInt returns 0 when the key is missing, and requireArguments throws when there are no
    // arguments at all.
    val userId: Int get() = requireArguments().getInt("userId")
    var callback: ManageCallback? = null

    override fun layoutId() = R.layout.dialog_user_manage
    override fun initView() {
        mCanceledOnTouchOutside = false
        tvJg.setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id", userId)
                // This is the same setFh request that tvJf sends; only ban_hour differs, 9998 here
                // versus -1 there.
                put("ban_hour", 9998)
            })
        }
        tvFh.setOnClickListener {
            // The child manager ties the nested dialog to this one. It receives only userId, so
            // this callback hears nothing from it.
            FhUserDialog(userId).show(childFragmentManager, "FhUserDialog")
        }
        tvJf.setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id", userId)
                put("ban_hour", -1)
            })
        }
        tvWg.setOnClickListener {
            // No request is made here, so onSuccess is never called for this row.
            callback?.onWg()
            dismiss()
        }
        tvPt.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                // The six setType rows differ only in the account_type string: normal, good, se,
                // porn, ad or adapp.
                put("account_type", "normal")
            })
        }
        tvGood.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                put("account_type", "good")
            })
        }
        tvSe.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                put("account_type", "se")
            })
        }
        tvPorn.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                put("account_type", "porn")
            })
        }
        tvAd.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                put("account_type", "ad")
            })
        }
        tvadapp.setOnClickListener {
            mViewModel.setType(basePostBody().apply {
                put("user_id", userId)
                put("account_type", "adapp")
            })
        }
        tvCancel.setOnClickListener { dismiss() }
    }

    override fun initData() {

    }

    override fun registerVMObserve() {
        mViewModel.postManageLiveData.observe(this, Observer {
            if (it.isSuccess()) {
                toast(it.message)
                // The callback fires after the toast and before dismiss, while the dialog is still
                // attached.
                callback?.onSuccess()
                dismiss()
            }
        })
    }
}
