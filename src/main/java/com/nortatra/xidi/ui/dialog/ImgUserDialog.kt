/*
 * Offers pin and delete actions for one media URL, sending each request straight to
 * ManageViewModel. Both requests report through the same postManageLiveData. A success from either
 * one shows the server message and closes the dialog. A failure leaves the dialog open with no
 * feedback.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import androidx.lifecycle.Observer
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.ManageViewModel
import kotlinx.android.synthetic.main.dialog_user_img.*

class ImgUserDialog() : BaseVMDialogFragment<ManageViewModel>() {
    // Kept in the arguments, so the system re-creates the dialog with it.
    constructor(media_url: String) : this() {
        arguments = Bundle().apply { putString("media_url", media_url) }
    }

    // requireArguments throws if the no-arg constructor was used and no arguments were set; a
    // missing key yields an empty URL.
    val media_url: String get() = requireArguments().getString("media_url", "")

    override fun layoutId() = R.layout.dialog_user_img
    override fun initView() {
        // Touching outside does not close the dialog, so it ends only through a successful request
        // or the cancel row.
        mCanceledOnTouchOutside = false
        tvOne.setOnClickListener {
            mViewModel.setTop(basePostBody().apply {
                put("media_url", media_url)
                // The value is always 1, so this dialog has no unpin path.
                put("is_top", 1)
            })
        }
        tvTwo.setOnClickListener {
            mViewModel.setDel(basePostBody().apply {
                put("media_url", media_url)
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
                dismiss()
            }
        })
    }
}
