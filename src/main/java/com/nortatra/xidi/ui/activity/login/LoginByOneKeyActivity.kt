/*
 * Shows a one-key login screen for the phone number and operator type held by GeTuiManger. It
 * links the agreement texts and trades the operator's one-key token for an app login. initView
 * fills the labels and the link handlers. onViewClick checks the agreement box, calls loginByGY
 * and posts the returned gyuid and token through LoginViewModel. registerVMObserve reads the
 * mLogin result and decodes its JWT to choose between profile completion and the main screen. The
 * optional app_configs extra supplies agreement addresses, with fixed addresses used when it is
 * absent.
 */
package com.nortatra.xidi.ui.activity.login

import android.graphics.Color
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.auth0.android.jwt.JWT
import com.baidu.mobads.action.BaiduAction
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.GeTuiManger
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.viewmodel.LoginViewModel
import com.nortatra.xidi.widget.autolink.AutoLinkTextView
import com.nortatra.xidi.widget.autolink.MODE_CUSTOM
import com.noober.background.view.BLButton
import com.noober.background.view.BLTextView
import com.wuyr.activitymessenger.startActivity

class LoginByOneKeyActivity : BaseVMActivity<LoginViewModel>() {

    /**
     * Read once, on first access. It is null when the launching intent carried no "app_configs"
     * extra, and the link handlers then fall back to built-in addresses.
     */
    private val appConfigs by lazy {
        intent.getParcelableExtra<AppConfigsEntity>("app_configs")
    }

    override fun layoutId(): Int {
        return R.layout.activity_login_by_one_key
    }

    override fun title(): String = ""

    override fun showTitleLine(): Boolean = false


    override fun initView(savedInstanceState: Bundle?) {

        // Number and operator type are read from GeTuiManger's current state rather than requested
        // here, so they must already be filled in when this screen opens.
        findViewById<BLTextView>(R.id.phone_tv).text = GeTuiManger.getInstance().phone
        findViewById<TextView>(R.id.operator_type_tv).text =
            GeTuiManger.getInstance().operatorType + "提供认证服务"
        findViewById<AutoLinkTextView>(R.id.protocol_tv).run {
            // These three link strings must match the bracketed pieces of the text set below
            // character for character, because clicks are routed by comparing originalText with
            // the same literals.
            addAutoLinkMode(
                MODE_CUSTOM(
                    "《用户协议》",
                    "《隐私协议》",
                    "《${GeTuiManger.getInstance().operatorType}与隐私协议条款》"
                )
            )
            setCustomModeColor(Color.parseColor("#F3F9FB"))
            text =
                "我已同意《${GeTuiManger.getInstance().operatorType}与隐私协议条款》、《用户协议》和《隐私协议》并授权 喜帝天使 获得本机号码"
            onAutoLinkClick {
                val originalText = it.originalText
                when {
                    originalText == "《用户协议》" -> {
                        if (appConfigs.isNull()) {
                            startActivity<CommonWebActivity>(
                                "title" to "用户协议",
                                "url" to "https://maker.example/app-h5/4_146.html"

                            )
                        } else {
                            startActivity<CommonWebActivity>(
                                "title" to "用户协议",
                                "url" to appConfigs?.service_protocol

                            )
                        }
                    }
                    originalText == "《隐私协议》" -> {
                        if (appConfigs.isNull()) {
                            startActivity<CommonWebActivity>(
                                "title" to "隐私协议",
                                "url" to "https://maker.example/app-h5/4_147.html"

                            )
                        } else {
                            startActivity<CommonWebActivity>(
                                "title" to "隐私协议",
                                "url" to appConfigs?.privacy_protocol

                            )
                        }
                    }
                    // operatorType is read again at click time, so this branch matches only while
                    // the operator value equals the one used when the text was built.
                    originalText == "《${GeTuiManger.getInstance().operatorType}与隐私协议条款》" -> {
                        // Both branches open the same page, because the operator agreement address
                        // always comes from getPhoneRegisterProtocol and not from appConfigs.
                        if (appConfigs.isNull()) {
                            startActivity<CommonWebActivity>(
                                "title" to "${GeTuiManger.getInstance().operatorType}与隐私协议条款",
                                "url" to getPhoneRegisterProtocol()

                            )
                        } else {
                            startActivity<CommonWebActivity>(
                                "title" to "${GeTuiManger.getInstance().operatorType}与隐私协议条款",
                                "url" to getPhoneRegisterProtocol()

                            )
                        }
                    }

                }
            }
        }
    }

    /**
     * 手机注册协议
     */
    private fun getPhoneRegisterProtocol(): String {
        // Picks the agreement page by exact comparison of the operator type string. Any value
        // matching none of the three names goes to else, which returns the same page as the third
        // named operator.
        return when {
            GeTuiManger.getInstance().operatorType.equals("中国电信") -> "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
            GeTuiManger.getInstance().operatorType.equals("中国联通") -> "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"
            GeTuiManger.getInstance().operatorType.equals("中国移动") -> "https://wap.cmpassport.com/resources/html/contract.html"
            else -> "https://wap.cmpassport.com/resources/html/contract.html"
        }
    }

    override fun onViewClick() {
        // The checkbox is read when the button is clicked, so login starts only if the agreement
        // box is ticked at that moment.
        findViewById<BLButton>(R.id.login_btn).clickNoRepeat {
            val isChecked = findViewById<CheckBox>(R.id.protocol_cb).isChecked
            if (!isChecked) {
                toast("请阅读并同意《用户协议》和《隐私协议》")
                return@clickNoRepeat
            }
            // Shown before the asynchronous one-key request. Both the success and error callbacks
            // dismiss it, so the dialog is closed on either outcome.
            showLoading(false)

            //一键登录
            GeTuiManger.getInstance().loginByGY(onSuccess = { gyuid, token ->
                dismissLoading()
                val map = basePostBody().apply {
                    // The gyuid and token from the operator callback are added to the common
                    // request body built by basePostBody.
                    put("gyuid", gyuid)
                    put("token", token)
                }
                mViewModel.loginByGY(mBody = map)
            }, onError = {
                dismissLoading()
                toast("一键登录失败,请重试或者使用验证码登录")
            })
        }
    }

    override fun registerVMObserve() {
        // Runs for every login result the view model emits.
        mViewModel.mLogin.observe(this, {
            it.parseResult(onSuccess = {
                if (!it.isNull()) {
                    // The returned token is decoded as a JWT, and its register_complete claim
                    // picks the route. A value of 1 means a full login. A missing claim or any
                    // other value, for example 0, opens the profile completion screen, which
                    // receives the token without it being saved here.
                    val jwt = JWT(it!!.token)
                    val claim = jwt.getClaim("register_complete").asInt()
                    if (claim == null || claim != 1) {
                        //没有完善用户信息，跳转到完善信息界面
                        startActivity<LoginEditPersonalInformationActivity>(
                            "token" to it.token
                        )
                    } else {
                        //登录成功，存储用户信息
                        UserInfoManger.getInstance().saveToken(it.token)
                        //绑定设备
                        mViewModel.bindDevice()
                        //登录IM
                        PonyIMManger.getInstance().loginIM()
                        //跳转到首页
                        startActivity<MainActivity>()
                        // Called right after MainActivity is started, passing MainActivity's class
                        // to the lifecycle manager.
                        MyActivityLifecycleManger.getInstance().clearActivities(MainActivity::class.java)
                    }
                } else {
                    toast("数据异常,请重试或退出后重试")
                }
            }, onError = { errorMsg, _ ->
                toast("登录失败:${errorMsg}")

            })
            // These two lines run after parseResult on success and on error alike. The agreement
            // flag is stored and the privacy status is set even when login fails.
            putSpValue("SaveSpKey", "has_agree_protocol", true)
            BaiduAction.setPrivacyStatus(1)
        })
    }

    /**
     * Loads nothing, because the screen is built entirely in initView and driven by clicks.
     */
    override fun initData() {


    }





}
