/*
 * Screen for changing the account's phone number. initView shows the current number and ties the
 * submit button's enabled state to both input fields. onViewClick validates the inputs, then
 * either sends signed requests through SettingViewModel or starts an SMS code countdown.
 * registerVMObserve reacts to the modify result and, on success, posts a "back_to_login" event.
 */
package com.nortatra.xidi.ui.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.viewmodel.SettingViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ModifyPhoneActivity:BaseVMActivity<SettingViewModel>() {
    /**
     * Countdown length in seconds. It is both the first label shown and the upper end of the tick
     * range.
     */
    var sendVerifyCodeCD=60
    /**
     * Holds the latest countdown coroutine. It runs in lifecycleScope, so it is cancelled when the
     * activity's lifecycle is destroyed.
     */
    private var sendVerifyCodeJob: Job?=null
    override fun layoutId()=R.layout.activity_modify

    override fun title()="修改手机号"

    override fun initView(savedInstanceState: Bundle?) {
        // The current number is written only when both userInfo and its phone are non-null;
        // otherwise the label keeps its layout text.
        UserInfoManger.getInstance().userInfo?.phone?.let {
            findViewById<BLTextView>(R.id.tvPhone).text ="你的手机号："+ it
        }
        findViewById<BLEditText>(R.id.editPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Both watchers compute the same condition, so editing either field re-evaluates
                // it. Whitespace-only text counts as empty.
                findViewById<BLTextView>(R.id.submit_btn).isEnabled=findViewById<BLEditText>(R.id.editPhone).text.isNullOrBlank().not()&&findViewById<BLEditText>(R.id.editCode).text.isNullOrBlank().not()

            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        findViewById<BLEditText>(R.id.editCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                findViewById<BLTextView>(R.id.submit_btn).isEnabled=findViewById<BLEditText>(R.id.editPhone).text.isNullOrBlank().not()&&findViewById<BLEditText>(R.id.editCode).text.isNullOrBlank().not()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    override fun initData() {

    }

    override fun onViewClick() {
        // One handler serves both buttons and branches on the clicked view's id.
        setOnclickNoRepeat(findViewById<BLTextView>(R.id.submit_btn),findViewById<BLTextView>(R.id.resend_verify_code_btn)){
            when(it.id){
                R.id.submit_btn->{
                    // Checks phone first, then code, so only one toast appears even if both fields
                    // are blank.
                    if(findViewById<BLEditText>(R.id.editPhone).text.isNullOrBlank()) {
                        toast("请输入新的手机号")
                    } else if (findViewById<BLEditText>(R.id.editCode).text.isNullOrBlank()){
                        toast("请输入验证码")
                    } else {
                        // The sign is computed from the map after code and new_phone are in it, so
                        // it must stay the last entry added.
                        mViewModel.modifyPhone(basePostBody().apply {
                            this["code"] = findViewById<BLEditText>(R.id.editCode).text.toString()
                            this["new_phone"] = findViewById<BLEditText>(R.id.editPhone).text.toString()
                            this["sign"] = networkSignature(this)
                        })
                    }
                }
                //发送验证码
                R.id.resend_verify_code_btn->{
                    // Only non-blank input is required here; the number's format is not checked
                    // before requesting a code.
                    if (findViewById<BLEditText>(R.id.editPhone).text.isNullOrBlank())
                        toast("请输入新的手机号")
                    else
                        getVerifyCode()
                }
            }
        }
    }

    override fun registerVMObserve() {
        mViewModel.mModifyPhone.observe(this,{
            // Success and failure are tested separately, so exactly one of the two toasts appears
            // per result.
            if (it.isSuccess){
                toast("修改成功,请重新登录")
                // The payload is an empty string; any navigation back to login is left to
                // observers of this event.
                LiveEventBus.get("back_to_login", String::class.java).post("")
            }
            if (!it.isSuccess) toast(it.message)
        })
    }

    /**
     * Sends the SMS request and starts the countdown right away, without waiting for the request's
     * result.
     */
    private fun getVerifyCode(){
        mViewModel.apply {

            sendSMS(basePostBody().apply {
                this["phone"] = findViewById<BLEditText>(R.id.editPhone).text.toString()
                this["sign"] = networkSignature(this)
            })

            // Countdown on the resend button, one tick per second
            sendVerifyCodeJob = lifecycleScope.launch {
                (sendVerifyCodeCD-1 downTo 0).asFlow()
                    .onEach { delay(1000) }
                    .onStart {
                        // onStart runs before the first tick: it disables the button, shows "60s"
                        // and greys the text.
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).isEnabled = false
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).text =
                            "${sendVerifyCodeCD}s"
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).setTextColor(
                            Color.parseColor(
                                "#FFB3B3B3"
                            )
                        )
                    }
                    .onCompletion {
                        // onCompletion runs on normal end and on cancellation alike, so the button
                        // is always re-enabled with the resend label.
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).isEnabled = true
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).text =
                            "重新发送"
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).setTextColor(
                            Color.parseColor(
                                "#FFFFBE00"
                            )
                        )
                    }
                    .collect {
                        // onEach delays one second before each value reaches collect. With 60 the
                        // range is 59 down to 0, so the labels go 59s…0s over 60 seconds.
                        findViewById<BLTextView>(R.id.resend_verify_code_btn).text = "${it}s"
                    }
            }
        }
    }
}
