/*
 * Full-screen, non-cancelable lock dialog that compares the typed text with the current user's
 * security_code. It closes only on a match; a mismatch shows a toast and keeps the dialog open.
 * initView focuses the password field and raises the soft keyboard so the user can type at once.
 * The shown code offers no cancel path.
 */
package com.nortatra.xidi.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.tencent.qcloud.tuicore.util.ScreenUtil

/**
 * @FileName: AppPasswordVerifyDialog
 */
class AppPasswordVerifyDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): AppPasswordVerifyDialog {
            return AppPasswordVerifyDialog()
        }
    }

    override fun getWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext)
    }

    override fun getHeight(): Int {
        return ScreenUtil.getScreenHeight(mContext)
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun layoutId() = R.layout.dialog_app_password_verify


    override fun initView() {
        showSoftKeyBoard()

    }

    override fun initData() {

        requireView().findViewById<BLTextView>(R.id.stvRightBtn).clickNoRepeat {

            // The code is read on every tap, so the latest user info is always used. userInfo must
            // be set before this dialog is shown, because the !! throws on null.
            val password = UserInfoManger.getInstance().userInfo!!.security_code
            if (password != requireView().findViewById<BLEditText>(R.id.editAction).text.toString()) {
                requireContext().toast("密码验证失败,请输入正确的密码")
            } else {
                dismiss()
            }

        }


    }


    /**
     * 弹出软键盘
     */
    private fun showSoftKeyBoard() {
        // The field must be focusable and hold focus before the keyboard is raised, since the
        // input method serves the focused view.
        requireView().findViewById<BLEditText>(R.id.editAction).isFocusable = true
        requireView().findViewById<BLEditText>(R.id.editAction).isFocusableInTouchMode = true
        requireView().findViewById<BLEditText>(R.id.editAction).requestFocus()
        // The 300 ms delay lets the dialog window appear before toggling the keyboard; toggling
        // shows it when it is currently hidden.
        requireView().findViewById<BLEditText>(R.id.editAction).postDelayed({
            run {
                val inputManager = requireView().findViewById<BLEditText>(R.id.editAction).context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager?
                inputManager!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }, 300)
    }


}
