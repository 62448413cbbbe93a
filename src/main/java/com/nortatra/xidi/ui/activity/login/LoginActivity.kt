/*
 * Runs a phone-number login screen in two steps: the user enters a number, then a 4-digit code,
 * and a one-key login path is also offered. initView wires the protocol links and the code input.
 * onViewClick switches between the two step layouts and starts requests. registerVMObserve reacts
 * to the view model's SMS, login and config results. Each request map comes from basePostBody,
 * gets its phone and code fields, and then receives a signature computed from the filled map. The
 * loaded app configs and the resend countdown job are the state these handlers share.
 */
package com.nortatra.xidi.ui.activity.login

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.auth0.android.jwt.JWT
import com.baidu.mobads.action.BaiduAction
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.GeTuiManger
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.utils.PermissionUtils
import com.nortatra.xidi.utils.SDKInitHelper
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.utils.hideSoftInput
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.viewmodel.LoginViewModel
import com.nortatra.xidi.widget.StrokeTextView
import com.nortatra.xidi.widget.VerificationCodeView
import com.nortatra.xidi.widget.autolink.AutoLinkTextView
import com.nortatra.xidi.widget.autolink.MODE_CUSTOM
import com.noober.background.view.BLButton
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.permissionx.guolindev.PermissionX
import com.wuyr.activitymessenger.putExtras
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class LoginActivity : BaseVMActivity<LoginViewModel>() {

    /**
     * Stays null until the mAppConfigs observer stores a successful result. The protocol links and
     * the one-key login screen both read it, so until the config request finishes the links use
     * built-in pages and the one-key screen receives null.
     */
    private var appConfigs: AppConfigsEntity? = null
    /**
     * Holds the running resend countdown and is null before the first request; whether it is
     * active decides if pressing next sends a new code.
     */
    private var sendVerifyCodeJob: Job? = null
    /**
     * Countdown length in seconds; with 60 the button shows 60 at start, then 59 down to 0 one
     * second apart.
     */
    private var sendVerifyCodeCD = 60
    override fun layoutId() = R.layout.activity_login

    override fun showTitle() = false

    override fun initView(state: Bundle?) {
        val cb = findViewById<CheckBox>(R.id.protocol_cb)
        cb.isChecked = true
        // The flag is only written after a successful code login, so on a first launch the one-key
        // button stays hidden and the privacy status is not set here.
        val hasAgreeProtocol =
            getSpValue("SaveSpKey", "has_agree_protocol", false)
        if (hasAgreeProtocol == true) {
            visible(findViewById(R.id.one_key_login_btn))
            SDKInitHelper.initBaiDuAD()
            BaiduAction.setPrivacyStatus(1)
        }
        if (hasAgreeProtocol != true) {
            gone(findViewById(R.id.one_key_login_btn))
        }
        val tv = findViewById<AutoLinkTextView>(R.id.protocol_tv)
        // Only these two link texts are clickable, which is why the else branch below can treat
        // any other click as the privacy link.
        tv.addAutoLinkMode(MODE_CUSTOM("《用户协议》", "《隐私协议》"))
        tv.setCustomModeColor(Color.parseColor("#FFFFFF"))
        tv.text = "我已经阅读并同意《用户协议》和《隐私协议》"

        // Open the protocol page from the loaded app configs, or the built-in page if none were loaded
        tv.onAutoLinkClick {
            if (it.originalText == "《用户协议》") {
                val notNull = !isNull(appConfigs)
                if (notNull) {
                    startActivity(
                        Intent(this@LoginActivity, CommonWebActivity::class.java)
                            .putExtras("title" to "用户协议", "url" to appConfigs?.service_protocol)
                    )
                }
                if (!notNull) {
                    startActivity(
                        Intent(this@LoginActivity, CommonWebActivity::class.java)
                            .putExtras("title" to "用户协议", "url" to "https://h5.example/app-h5/4_146.html")
                    )
                }
            } else {
                val notNull = !isNull(appConfigs)
                if (notNull) {
                    startActivity(
                        Intent(this@LoginActivity, CommonWebActivity::class.java)
                            .putExtras("title" to "隐私协议", "url" to appConfigs?.privacy_protocol)
                    )
                }
                if (!notNull) {
                    startActivity(
                        Intent(this@LoginActivity, CommonWebActivity::class.java)
                            .putExtras("title" to "隐私协议", "url" to "https://h5.example/app-h5/4_147.html")
                    )
                }
            }
        }
        val codeView = findViewById<VerificationCodeView>(R.id.input_verify_code_view)
        // When the code view reports a finished entry, the code is sent along with the phone
        // number read from the first step's field at that moment.
        codeView.setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onComplete(view: View?, content: String?) {
                val codeErr = content.isNullOrEmpty()
                if (codeErr) {
                    toast(this@LoginActivity, "验证码异常")
                }
                if (!codeErr) {
                    val basePostBody = basePostBody()
                    basePostBody["phone"] = findViewById<EditText>(R.id.input_phone_et).text.toString()
                    basePostBody["code"] = content!!
                    // The signature is computed from the map only after phone and code are already
                    // in it.
                    basePostBody["sign"] = networkSignature(basePostBody)
                    mViewModel.loginByCode(basePostBody)
                }
                // The code view is cleared in both branches, so an empty or submitted code leaves
                // an empty input ready for the next attempt.
                findViewById<VerificationCodeView>(R.id.input_verify_code_view).setEmpty()
            }

            override fun onTextChange(view: View?, content: String?) {

            }
        })

    }

    override fun initData() {
        // Starts the config fetch; the result arrives later in the mAppConfigs observer.
        mViewModel.getAppConfigs()
    }

    override fun onViewClick() {
        // All four buttons share this one handler, which dispatches on the view id.
        setOnclickNoRepeat(
            findViewById(R.id.one_key_login_btn),
            findViewById(R.id.next_btn),
            findViewById(R.id.back_btn),
            findViewById(R.id.resend_verify_code_btn)
        ) {
            when (it.id) {
                R.id.resend_verify_code_btn -> {
                    getVerifyCode()
                }
                R.id.back_btn -> {
                    // Returns to the phone step without cancelling the countdown, so the resend
                    // timer keeps running in the background.
                    gone(findViewById(R.id.back_btn))
                    visible(findViewById(R.id.phone_input_layout))
                    gone(findViewById(R.id.verification_code_input_layout))
                    findViewById<StrokeTextView>(R.id.login_title_tv).text = "你的手机号"
                }
                R.id.next_btn -> {
                    // Validation stops at the first failing check: an empty number, then a length
                    // other than 11 characters, then an unchecked protocol box.
                    if (findViewById<EditText>(R.id.input_phone_et).text.isNullOrEmpty()) {
                        toast(this@LoginActivity, "请输入手机号")
                        return@setOnclickNoRepeat
                    }
                    if (findViewById<EditText>(R.id.input_phone_et).text.length != 11) {
                        toast(this@LoginActivity, "请输入正确的手机号")
                        return@setOnclickNoRepeat
                    }
                    val agreed = findViewById<CheckBox>(R.id.protocol_cb).isChecked
                    if (!agreed) {
                        toast(this@LoginActivity, "请阅读并同意《用户协议》和《隐私协议》")
                        return@setOnclickNoRepeat
                    }


                    // Switches to the code step and clears any earlier send status text.
                    visible(findViewById(R.id.back_btn))
                    gone(findViewById(R.id.phone_input_layout))
                    visible(findViewById(R.id.verification_code_input_layout))
                    findViewById<BLTextView>(R.id.verify_des_tv).text = ""
                    findViewById<StrokeTextView>(R.id.login_title_tv).text = "输入4位验证码"
                    // Re-entering the code step while a countdown is still running does not send a
                    // second SMS; the user waits for the resend button instead.
                    if (sendVerifyCodeJob?.isActive != true) {
                        getVerifyCode()
                    }

                }
                R.id.one_key_login_btn -> {
                    // Without the phone-state permission, a dialog asks first. Only its right
                    // button leads to the system request, and one-key login starts only if that
                    // grant succeeds.
                    if (!PermissionUtils.isAuthorized(this@LoginActivity, Manifest.permission.READ_PHONE_STATE)) {
                        CommonUseDialog.newInstance("获取权限提示", "一键登录功能需要获取到您手机信息哦")
                            .setCustomCallback { code, data ->
                                when (code) {
                                    CommonUseDialog.RIGHT_BUTTON_CLICK -> {
                                        PermissionX.init(this@LoginActivity)
                                            .permissions(Manifest.permission.READ_PHONE_STATE)
                                            .request { allGranted, grantedList, deniedList ->
                                                if (allGranted) {
                                                    // On this path GeTuiManger is initialized before
                                                    // preELogin; the already-authorized path below calls
                                                    // preELogin directly.
                                                    GeTuiManger.getInstance().initGeTui(MyApplication.app)
                                                    GeTuiManger.getInstance().preELogin(
                                                        {
                                                            startActivity(
                                                                Intent(
                                                                    this@LoginActivity,
                                                                    LoginByOneKeyActivity::class.java
                                                                ).putExtras("app_configs" to appConfigs)
                                                            )
                                                        },
                                                        {
                                                            toast(this@LoginActivity, "一键登录异常,请重试或者使用验证码登录")
                                                        }
                                                    )
                                                }
                                            }
                                    }
                                }

                            }.show(supportFragmentManager, "")
                        // Returning here keeps the direct preELogin call below from running while
                        // the dialog is open.
                        return@setOnclickNoRepeat
                    }
                    // Reached only when the permission is already held; success opens the one-key
                    // screen with the current configs, and failure shows a toast.
                    GeTuiManger.getInstance().preELogin(
                        {
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    LoginByOneKeyActivity::class.java
                                ).putExtras("app_configs" to appConfigs)
                            )
                        },
                        {
                            toast(this@LoginActivity, "一键登录异常,请重试或者使用验证码登录")
                        }
                    )


                }
            }
        }
    }

    private fun getVerifyCode() {
        // Each call sends an SMS request and starts a new countdown, replacing the stored job with
        // the new one.
        val basePostBody = basePostBody()
        basePostBody["phone"] = findViewById<EditText>(R.id.input_phone_et).text.toString()
        basePostBody["sign"] = networkSignature(basePostBody)
        mViewModel.sendSMS(basePostBody)
        // Resend cooldown: one tick per second, button disabled until the countdown ends
        sendVerifyCodeJob = lifecycleScope.launch {
            (sendVerifyCodeCD - 1 downTo 0).asFlow()
                .onEach { delay(1000) }
                .onStart {
                    findViewById<BLButton>(R.id.resend_verify_code_btn).isEnabled = false
                    findViewById<BLButton>(R.id.resend_verify_code_btn).text =
                        "重新发送($sendVerifyCodeCD)"
                }
                .onCompletion {
                    // onCompletion also runs when the job is cancelled, so the cancel in the SMS
                    // failure handler re-enables the button at once.
                    findViewById<BLButton>(R.id.resend_verify_code_btn).isEnabled = true
                    findViewById<BLButton>(R.id.resend_verify_code_btn).text =
                        "重新发送"
                }
                .collect {
                    findViewById<BLButton>(R.id.resend_verify_code_btn).text =
                        "重新发送($it)"
                }
        }

    }

    override fun registerVMObserve() {
        mViewModel.mSendSms.observe(this) {
            it.parseResult({
                // On success the status line names the number the code was sent to.
                findViewById<BLTextView>(R.id.verify_des_tv).text =
                    "已发送验证码至 ${findViewById<EditText>(R.id.input_phone_et).text}"
                findViewById<BLTextView>(R.id.verify_des_tv).setTextColor(Color.parseColor("#A5AFB5"))
            }, { errMsg, code ->
                toast(this@LoginActivity, "发送验证码失败:$errMsg")
                findViewById<BLTextView>(R.id.verify_des_tv).text = errMsg
                findViewById<BLTextView>(R.id.verify_des_tv).setTextColor(Color.parseColor("#FFFF4C73"))
                // Stopping the countdown lets the user resend right away after a failed send.
                sendVerifyCodeJob?.cancel()
            })
        }
        mViewModel.mLogin.observe(this) {
            it.parseResult({
                hideSoftInput(this@LoginActivity)
                val notNull = !isNull(it)
                if (notNull) {
                    // The login token is read as a JWT, and its register_complete claim decides
                    // the next screen; a missing or non-integer claim counts as 0.
                    val registerCompleteClaim = JWT(it!!.token).getClaim("register_complete")
                    val registerComplete = registerCompleteClaim.asInt() ?: 0
                    // For example, a claim of 0 or an absent claim opens the profile form with the
                    // token, and the token is not saved here. Only a value of 1 saves the token,
                    // binds the device, logs into IM and opens the main screen.
                    if (registerComplete != 1) {
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                LoginEditPersonalInformationActivity::class.java
                            ).putExtras("token" to it.token)
                        )
                    } else {
                        UserInfoManger.getInstance().saveToken(it.token)
                        // 绑定设备
                        mViewModel.bindDevice()
                        PonyIMManger.getInstance().loginIM()
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java).putExtras())
                        MyActivityLifecycleManger.getInstance().clearActivities(MainActivity::class.java)
                    }
                }

                if (!notNull) {
                    toast(this@LoginActivity, "数据异常,请重试或退出后重试")
                }
                // The agreement flag is stored in this success branch whether or not data arrived,
                // and that stored flag is what shows the one-key button on later launches.
                putSpValue("SaveSpKey", "has_agree_protocol", true)
                BaiduAction.setPrivacyStatus(1)

            }, { errMsg, code ->
                findViewById<BLTextView>(R.id.verify_des_tv).text = errMsg
                findViewById<BLTextView>(R.id.verify_des_tv).setTextColor(Color.parseColor("#FFFF4C73"))
            })
        }
        mViewModel.mAppConfigs.observe(this) {
            it.parseResult({
                // Only a successful config result is kept; a failed one leaves appConfigs
                // unchanged, so the links keep their built-in pages.
                appConfigs = it
            })
        }


    }

    override fun onBackPressed() {
        // On the code step, back behaves like the on-screen back button and returns to the phone
        // step instead of closing the screen.
        if (findViewById<BLLinearLayout>(R.id.verification_code_input_layout).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.back_btn).performClick()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener set in initView when the activity is destroyed.
        findViewById<VerificationCodeView>(R.id.input_verify_code_view).removeCodeFinishListener()
    }
}
