/*
 * Privacy settings screen that requests the app configuration when data is initialised and routes
 * four rows to the permissions list, account deletion, and the privacy and user agreement pages
 * shown in CommonWebActivity. The configuration arrives asynchronously through mAppConfigs and is
 * cached in appConfigs; until it arrives, the agreement rows open fixed fallback addresses instead
 * of the configured ones. Account deletion passes two dialogs before
 * SettingViewModel.deleteAccount is called, and its outcome returns through mDeleteAccount, where
 * success posts the back_to_login event.
 */
package com.nortatra.xidi.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.viewmodel.SettingViewModel
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuyr.activitymessenger.putExtras

class PrivacySettingActivity : BaseVMActivity<SettingViewModel>() {

    /**
     * Null until the mAppConfigs observer stores a parsed result; it decides which address the
     * agreement rows open.
     */
    private var appConfigs: AppConfigsEntity? = null

    override fun layoutId() = R.layout.activity_privacy_setting

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<LinearLayout>(R.id.system_permissions_layout),
            findViewById<LinearLayout>(R.id.unregister_layout),
            findViewById<LinearLayout>(R.id.privacy_protocol_layout),
            findViewById<LinearLayout>(R.id.service_protocol_layout)
        ) {
            // One handler serves all four rows and dispatches on the clicked view's id.
            when (it.id) {
                R.id.system_permissions_layout -> startActivity(
                    Intent(this, PermissionsManagerActivity::class.java).putExtras()
                )
                R.id.unregister_layout -> {
                    // Account deletion asks for a second confirmation
                    CommonUseDialog.newInstance(
                        "账户注销",
                        "此操作会移除该账户所有信息\n该手机号7天内无法再注册\n请确认",
                        "确认注销", "不注销"
                    ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                        override fun callback(code: Int, obj: Any?) {
                            // The confirm label is passed as this first dialog's left button, so
                            // LEFT_BUTTON_CLICK means confirm; any other code closes the dialog
                            // without further action.
                            if (code == CommonUseDialog.LEFT_BUTTON_CLICK) {
                                CommonUseDialog.newInstance(
                                    "账户注销二次确认",
                                    "此操作会移除该账户所有信息\n该手机号7天内无法再注册\n请确认",
                                    "不注销",
                                    "确认注销"
                                ).setCustomCallback(object :
                                    NoLeakDialogFragment.CustomCallback {
                                    override fun callback(code: Int, obj: Any?) {
                                        // The second dialog swaps the labels and puts confirm on
                                        // the right, so tapping the same position twice cannot
                                        // confirm both steps; only RIGHT_BUTTON_CLICK sends the
                                        // deletion request.
                                        if (code == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                            mViewModel.deleteAccount()
                                        }

                                    }

                                }
                                ).show(supportFragmentManager, "ConfirmDialog")
                            }

                        }

                    })
                        .show(supportFragmentManager, "ConfirmDialog")
                }

                R.id.privacy_protocol_layout -> {
                    // The two checks are complementary, so exactly one startActivity call runs per
                    // tap: the configured privacy_protocol when configs are loaded, otherwise the
                    // fixed fallback below.
                    if (!appConfigs.isNull()) {
                        startActivity(
                            Intent(this, CommonWebActivity::class.java).putExtras(
                                "title" to "隐私协议",
                                "url" to appConfigs?.privacy_protocol
                            )
                        )
                    }

                    // Fallback page when the app configs are not loaded
                    if (appConfigs.isNull()) {
                        startActivity(
                            Intent(this, CommonWebActivity::class.java).putExtras(
                                "title" to "隐私协议",
                                "url" to "https://h5.example/app-h5/4_147.html"
                            )
                        )
                    }
                }

                R.id.service_protocol_layout -> {
                    if (!appConfigs.isNull()) {
                        startActivity(
                            Intent(this, CommonWebActivity::class.java).putExtras(
                                "title" to "用户协议",
                                "url" to appConfigs?.service_protocol
                            )
                        )
                    }
                    // Same pattern as the privacy row, using service_protocol once configs are
                    // loaded and the fixed address otherwise.
                    if (appConfigs.isNull()) {
                        startActivity(
                            Intent(this, CommonWebActivity::class.java).putExtras(
                                "title" to "用户协议",
                                "url" to "https://h5.example/app-h5/4_146.html"
                            )
                        )
                    }
                }
            }
        }
    }

    override fun initData() {
        // Only starts the request; the result is delivered to the mAppConfigs observer set up in
        // registerVMObserve.
        mViewModel.getAppConfigs()
    }

    override fun title() = "隐私设置"

    override fun registerVMObserve() {
        mViewModel.mAppConfigs.observe(this) {
            // The lambda given to parseResult is the only place appConfigs is written.
            parseResult(it, { configs -> appConfigs = configs })
        }
        mViewModel.mDeleteAccount.observe(this) {
            if (it.isSuccess) {
                toast("账号注销成功", Toast.LENGTH_LONG)
                // This screen does not finish itself here; it only posts the back_to_login event
                // with an empty string payload.
                LiveEventBus.get("back_to_login", String::class.java).post("")
            }
            // On failure the result's message is shown with the default toast duration.
            if (!it.isSuccess) {
                toast(it.message)
            }
        }
    }


}
