/*
 * Offers a fixed set of ban lengths for one user; each tapped option builds a post body with
 * user_id and ban_hour and hands it to ManageViewModel.setFh. The dialog closes itself only after
 * postManageLiveData reports success, showing the returned message first.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMDialogFragment
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.ManageViewModel

class FhUserDialog():BaseVMDialogFragment<ManageViewModel>() {
    // Kept in the arguments, so the system re-creates the dialog with it.
    constructor(userId: Int) : this() {
        arguments = Bundle().apply { putInt("userId", userId) }
    }

    /**
     * Computed on every read, so it needs the arguments set by the Int constructor;
     * requireArguments throws if the dialog was made with the no-argument constructor and no
     * arguments were added.
     */
    val userId: Int get() = requireArguments().getInt("userId")

    override fun layoutId(): Int = R.layout.dialog_user_fh

    override fun initView() {
        // Outside taps do not close the dialog, so it ends only through Cancel or a successful
        // request.
        mCanceledOnTouchOutside=false;
        // Every option follows this pattern and differs only in the ban_hour it sends (tvOne sends
        // 1, tvNinety sends 90); each tap calls setFh once more.
        requireView().findViewById<TextView>(R.id.tvOne).setOnClickListener {
            // userId is read from the arguments at tap time.
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",1)
            })
        }

        requireView().findViewById<TextView>(R.id.tvTwo).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",2)
            })
        }

        requireView().findViewById<TextView>(R.id.tvThree).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",3)
            })
        }

        requireView().findViewById<TextView>(R.id.tvFeven).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",7)
            })
        }

        requireView().findViewById<TextView>(R.id.tvFourteen).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",14)
            })
        }

        requireView().findViewById<TextView>(R.id.tvThirty).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",30)
            })
        }

        requireView().findViewById<TextView>(R.id.tvNinety).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",90)
            })
        }

        // 9999 stands for a permanent ban
        requireView().findViewById<TextView>(R.id.tvPermanent).setOnClickListener {
            mViewModel.setFh(basePostBody().apply {
                put("user_id",userId)
                put("ban_hour",9999)
            })
        }

        // Closes without sending a request.
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
    }

    override fun registerVMObserve() {
        // A result that is not a success leaves the dialog open with no message, so the user can
        // pick again.
        mViewModel.postManageLiveData.observe(this){
            if(it.isSuccess()){
                toast(it.message)
                dismiss()
            }
        }
    }

    override fun initData() {
    }
}
