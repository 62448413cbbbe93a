/*
 * Non-cancelable dialog that collects a new password for the app lock, in one of two modes chosen
 * by the isFirst argument. In setup mode the old-password field is hidden and only the new entry
 * is checked. In change mode the old entry must first match the current user's security_code.
 * Results go out through customCallback: -1 on cancel, or 0 with the new text on success, and the
 * dialog dismisses only on those paths. Invalid input shows a toast and leaves the dialog open.
 */
package com.nortatra.xidi.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.tencent.qcloud.tuicore.util.ScreenUtil

/**
 * @FileName: AppPasswordChangeDialog
 */
class AppPasswordChangeDialog : BaseDialogFragment() {

    /**
     * Read lazily from the fragment arguments on first use; it is false when the key is absent.
     * requireArguments throws if no arguments were set, so the dialog should be created through
     * newInstance.
     */
    private val isFirst: Boolean by lazy {
        requireArguments().getBoolean("isFirst", false)
    }

    companion object {
        /**
         * Putting the flag in the arguments Bundle lets it survive when the fragment is recreated.
         */
        fun newInstance(isFirst: Boolean = false): AppPasswordChangeDialog {
            val args = Bundle()
            args.putBoolean("isFirst", isFirst)
            val fragment = AppPasswordChangeDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getWidth(): Int {
        // 80% of the screen width, so for example 1080 px gives 864.
        return (0.8 * ScreenUtil.getScreenWidth(mContext)).toInt()
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun layoutId() = R.layout.dialog_app_password_change


    override fun initView() {

        // Setup mode has no old password to confirm, so that field is hidden and the title and
        // hint are switched.
        if (isFirst) {
            requireView().findViewById<BLEditText>(R.id.confirm_old_password_et).gone()
            requireView().findViewById<TextView>(R.id.tvTitle).text = "设置密码锁"
           requireView().findViewById<BLEditText>(R.id.editAction).hint = "请输入六位数字密码"
        }

    }

    override fun initData() {

        requireView().findViewById<BLTextView>(R.id.stvLeftBtn).clickNoRepeat {
            // Cancel reports code -1 with no data before dismissing.
            customCallback?.callback(-1, null)
            dismiss()
        }
        requireView().findViewById<BLTextView>(R.id.stvRightBtn).clickNoRepeat {


            if (isFirst) {
                // The blank check comes first and the length check second. Length is counted in
                // characters: "12345" is rejected and "1234567" passes, and the content is not
                // checked for digits.
                if (requireView().findViewById<BLEditText>(R.id.editAction).text.isNullOrBlank()) {
                    requireContext().toast("请输入密码")
                } else if (requireView().findViewById<BLEditText>(R.id.editAction).text!!.length < 6) {
                    requireContext().toast("请输入六位数字密码")

                } else {
                    customCallback?.callback(0, requireView().findViewById<BLEditText>(R.id.editAction).text.toString())
                    dismiss()
                }

            } else {

                // Change mode needs the stored user info to compare against; without it, nothing
                // proceeds.
                if (UserInfoManger.getInstance().userInfo.isNull()) {

                    requireContext().toast("数据异常,无法修改")
                } else {
                    if (requireView().findViewById<BLEditText>(R.id.confirm_old_password_et).text.isNullOrBlank()) {

                        requireContext().toast("请输入旧密码")
                    } else if (UserInfoManger.getInstance().userInfo!!.security_code != requireView().findViewById<BLEditText>(R.id.confirm_old_password_et).text.toString()) {
                        requireContext().toast("旧密码不正确")

                    } else {
                        if (requireView().findViewById<BLEditText>(R.id.editAction).text.isNullOrBlank()) {
                            requireContext().toast("请输入新密码")
                        } else if (requireView().findViewById<BLEditText>(R.id.editAction).text!!.length < 6) {
                            requireContext().toast("请输入六位数字新密码")
                        } else {
                            customCallback?.callback(0, requireView().findViewById<BLEditText>(R.id.editAction).text.toString())
                            dismiss()
                        }

                    }
                }


            }


        }

    }


}
