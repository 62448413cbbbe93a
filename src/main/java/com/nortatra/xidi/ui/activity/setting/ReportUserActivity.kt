/*
 * Lets the user write a reason and report another user, then closes on success. The submit click
 * trims and checks the reason, then builds a body with the reported id and the text and hands it
 * to the view model. The mReportUser observer either toasts success and finishes the activity, or
 * toasts the server's error and leaves the page open for another try.
 */
package com.nortatra.xidi.ui.activity.setting

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.viewmodel.UserInfoViewModel

/**
 * 举报用户: 参数 "report_userId"
 */
class ReportUserActivity : BaseVMActivity<UserInfoViewModel>() {

    override fun layoutId(): Int = R.layout.activity_report_user

    override fun title(): String = "举报"

    override fun registerVMObserve() {
        mViewModel.mReportUser.observe(this) {
            it.parseResult({
                toast("举报成功")
                finish()
            }, { errorMsg, _ -> toast(errorMsg) })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.report_submit_btn).clickNoRepeat {
            val reason = findViewById<EditText>(R.id.report_reason_et).text.toString().trim()
            // A reason made only of spaces is trimmed to empty and rejected here.
            if (reason.isEmpty()) {
                toast("请填写举报原因")
                return@clickNoRepeat
            }
            val body = basePostBody()
            // A missing "report_userId" extra sends 0 as the id.
            body["report_user_id"] = intent.getLongExtra("report_userId", 0L)
            body["report_content"] = reason
            body.sign()
            mViewModel.reportUser(body)
        }
    }
}
