/*
 * Shows a full-width bottom sheet for one user image, with a pin-toggle row, a delete row and a
 * cancel row. The chosen action goes back to the host through customCallback as code 1 for the top
 * row or 2 for delete, along with the URL given to newInstance. Cancel only closes the sheet.
 */
package com.nortatra.xidi.ui.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.tencent.qcloud.tuicore.util.ScreenUtil
import kotlinx.android.synthetic.main.dialog_user_image_fun.*

class HpUserImageFunDialog : BaseDialogFragment() {
    companion object {
        /**
         * Both values go in the arguments so they survive re-creation; a top value of 1 marks the
         * image as already pinned.
         */
        fun newInstance(top: Int, url: String) = HpUserImageFunDialog().apply {
            arguments = bundleOf("top" to top, "url" to url)
        }
    }
    override fun layoutId() = R.layout.dialog_user_image_fun
    override fun getGravity() = Gravity.BOTTOM
    override fun getWidth(): Int = ScreenUtil.getScreenWidth(mContext)
    override fun isCancelable() = true

    override fun initView() {
        // Any value other than 1, including the missing-key default 0, shows the pin label; only 1
        // shows the unpin label.
        if (requireArguments().getInt("top", 0) != 1)
            mTvTop.text = "置顶"
        else
            mTvTop.text = "取消置顶"
    }

    override fun initData() {
        mTvTop.setOnClickListener {
            // Code 1 is sent whichever label is shown, so the receiver must work out pin versus
            // unpin on its own.
            customCallback?.callback(1, arguments?.getString("url", ""))
            // The state-loss variant avoids an exception when the click lands after the host has
            // saved its state.
            dismissAllowingStateLoss()
        }
        mTvDelete.setOnClickListener {
            customCallback?.callback(2, arguments?.getString("url", ""))
            dismissAllowingStateLoss()
        }
        mTvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
