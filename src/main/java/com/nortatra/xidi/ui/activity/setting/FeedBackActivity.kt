/*
 * Collects free-text feedback and submits it as a signed request. Blank input is rejected with a
 * toast before anything is sent. On success the user is thanked by app name and the current
 * activity is closed through the lifecycle manager.
 */
package com.nortatra.xidi.ui.activity.setting

import android.os.Bundle
import androidx.lifecycle.Observer
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.utils.getAppName
import com.nortatra.xidi.viewmodel.SettingViewModel
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 描述：意见反馈
 */
class FeedBackActivity : BaseVMActivity<SettingViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun title(): String {
        return "意见反馈"
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun registerVMObserve() {
        mViewModel.apply {
            mFeedbackSuggestion.observe(this@FeedBackActivity, Observer { result ->
                parseResult(result, {
                    toast("感谢你对${getAppName(this@FeedBackActivity)}的宝贵意见")
                    // Closes the screen only after the server accepts the suggestion; on failure
                    // the user stays on the page with the text intact.
                    MyActivityLifecycleManger.getInstance().finishCurrentActivity()
                }, { msg, _ ->
                    toast(msg)
                })
            })
        }
    }

    override fun initData() {

    }

    override fun onViewClick() {
        // clickNoRepeat wraps the submit handler so quick repeat taps are not handled as separate
        // clicks.
        submit_btn.clickNoRepeat {
            // isNullOrBlank also rejects input that is only spaces or newlines.
            if (feedback_content_et.text.isNullOrBlank()) {
                toast("请填写你对${getAppName(this)}的宝贵意见")
                return@clickNoRepeat
            }
            val map = basePostBody()
            map["suggestion"] = feedback_content_et.text.toString()
            // The signature is added after the suggestion so it is computed over the submitted
            // text.
            map["sign"] = networkSignature(map)
            mViewModel.feedbackSuggestion(map)
        }
    }
}
