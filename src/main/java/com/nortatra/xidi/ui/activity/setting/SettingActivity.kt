/*
 * Runs the settings screen. It shows the version and cache size, loads the stealth state and the
 * update check through SettingViewModel, and sends each tapped row or switch to a dialog, another
 * screen or a signed request. Both switches toggle on tap before any request is sent. A failed
 * result either flips them back or resets them from UserInfoManger. After a successful app-lock
 * change, the user is reloaded through UserInfoViewModel into UserInfoManger, so the next toggle
 * branches on the new state. The update check either fills appCheckUpdateEntity for the update row
 * or goes straight on to getAppConfigs.
 */
package com.nortatra.xidi.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.AppCheckUpdateEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.networkSignature
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.versionName
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.clipboardCopyText
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.user.TxInviteUserActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.AppPasswordChangeDialog
import com.nortatra.xidi.ui.dialog.AppPasswordVerifyDialog
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.TxUploadAppDialog
import com.nortatra.xidi.utils.DataCleanManager
import com.nortatra.xidi.utils.appName
import com.nortatra.xidi.viewmodel.SettingViewModel
import com.nortatra.xidi.viewmodel.UserInfoViewModel
import androidx.lifecycle.ViewModelProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseVMActivity<SettingViewModel>() {

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun title(): String {
        return "设置"
    }

    // Set only when the update check returns update_remind or force_update. While it is null,
    // tapping the update row just toasts that the app is already up to date.
    var appCheckUpdateEntity: AppCheckUpdateEntity? = null

    // 应用锁修改后重新获取用户信息
    private val userInfoViewModel by lazy { ViewModelProvider(this).get(UserInfoViewModel::class.java) }

    // tv_version starts as the local version. The update-check observer later replaces it with the
    // server's new_version.
    override fun initView(savedInstanceState: Bundle?) {
        version_name_tv.text = "当前版本V$versionName"
        tv_version.text = "V$versionName"
        cache_size_tv.text = DataCleanManager.getTotalCacheSize(this)
    }

    override fun initData() {
        // 获取隐身状态
        mViewModel.getHideState(basePostBody())
        mViewModel.mUserHideState.observe(this) {
            // it.data!! throws when the response has no data. The empty catch then leaves the
            // switch as it was, so a malformed reply changes nothing.
            try {
                app_stealth_sb.isChecked = it.data!!.is_hide == 1
            } catch (e: Exception) {
            }
        }

        // The update check is signed with networkSignature. The toggle requests below use sign
        // instead.
        mViewModel.checkAppUpdate(basePostBody().apply {
            put("sign", networkSignature(this))
        })
        mViewModel.mAppCheckUpdate.observe(this) { response ->
            parseResult(response, { entity ->
                tv_version.text = response.data?.new_version
                // With update_remind or force_update, the red badge shows and the entity is kept
                // for the update row; configs are then loaded only after the update dialog is
                // dismissed. With update_silent, none or a failed request, getAppConfigs runs at
                // once. Any other type, or null, leaves configs unloaded.
                when (entity?.update_type) {
                    "update_remind", "force_update" -> {
                        tv_update.visible()
                        appCheckUpdateEntity = response.data
                    }
                    "update_silent", "none" -> {
                        mViewModel.getAppConfigs()
                    }
                }
            }, { _, _ ->
                mViewModel.getAppConfigs()
            })
        }


        // The switch mirrors is_security_on from each posted user. If the lock is on and
        // UserInfoManger's appPasswordChecked is still false, the verify dialog opens, so a user
        // arriving with the lock on must enter the code first.
        LiveEventBus.get("update_user_info", UserInfoEntity::class.java).observe(this) {
            app_password_sb.isChecked = it.is_security_on == 1
            if (it.is_security_on == 1 && !UserInfoManger.instance.appPasswordChecked) {
                //验证密码
                AppPasswordVerifyDialog.newInstance().show(supportFragmentManager, "")
            }
        }

        mViewModel.mUpdateAppPassword.observe(this) {
            // Success reloads the user so the next toggle branches on the new lock state. On any
            // failure the switch is reset from the stored user info; registerVMObserve toasts the
            // message or shows the VIP dialog for code 10.
            parseResult(it, { userInfoViewModel.getUserInfo(false) }, { _, _ ->
                app_password_sb.isChecked = UserInfoManger.instance.userInfo!!.is_security_on == 1
            })
        }
        // Refreshes UserInfoManger with the reloaded user. The app-lock branches read
        // is_security_on and security_code from it on every tap.
        userInfoViewModel.mUserInfo.observe(this) {
            parseResult(it, { userInfo -> UserInfoManger.instance.updateAllUserInfo(userInfo) })
        }

        // The switch was already toggled by the tap, and its new value was sent as state. On
        // failure, inverting it restores the value it had before the tap.
        mViewModel.mStealthViewMode.observe(this) {
            if (!it.isSuccess) {
                app_stealth_sb.isChecked = !app_stealth_sb.isChecked
            }
        }
    }

    // The dialog is titled appName followed by the new version. Dismissing it loads app configs,
    // the same step the no-update path takes right away.
    private fun updateAppDialog(updateInfo: AppCheckUpdateEntity, forceUpdate: Boolean) {
        TxUploadAppDialog.newInstance(
            updateInfo.apk_url,
            appName + updateInfo.new_version,
            forceUpdate,
            updateInfo.update_content
        )
            .setOnDismissListener {
                mViewModel.getAppConfigs()
            }
            .show(supportFragmentManager, "")
    }

    override fun onViewClick() {
        // One listener serves every listed view and branches on the clicked view's id. The
        // setOnclickNoRepeat helper registers it.
        setOnclickNoRepeat(
            update_setting_layout,
            logout_btn,
            modify_phone_layout,
            modify_app_password_layout,
            black_list_layout,
            privacy_setting_layout,
            feedback_layout,
            clear_cache_layout,
            mTvService,
            modify_invite_layout,
            modify_stealth_layout,
            modify_set_layout,
            app_password_sb,
            app_stealth_sb,
        ) {
            when (it.id) {
                // 隐身模式
                R.id.app_stealth_sb -> {
                    // Only year VIPs may send the stealth request. Everyone else gets the tap
                    // undone by flipping the switch back, then an offer to buy VIP with source
                    // chat_limit.
                    if (UserInfoManger.instance.isYearVip()) {
                        mViewModel.setStealth(basePostBody().apply {
                            // Reads the switch after the tap toggled it, so a user turning stealth
                            // on sends state 1.
                            put("state", if (app_stealth_sb.isChecked) 1 else 0)
                            sign(this)
                        })
                    } else {
                        app_stealth_sb.isChecked = !app_stealth_sb.isChecked
                        CommonUseDialog.newInstance(
                            "需要小酒馆年VIP",
                            "开通年vip后就可以在附近隐身啦，还可以获得其他十九种会员特权哦",
                            "放弃", "开通"
                        ).setCustomCallback { index, tag ->
                            if (index == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                startActivity(
                                    Intent(this, VipPurchaseActivity::class.java)
                                        .putExtras("vipSource" to "chat_limit")
                                )
                            }
                        }.show(
                            supportFragmentManager,
                            ""
                        )
                    }
                }
                // 开启应用锁
                R.id.app_password_sb, R.id.modify_set_layout -> {
                    // Branches on the stored lock state, not on the switch, so tapping the row and
                    // tapping the switch both toggle the lock. Example: with stored is_security_on
                    // 1, the request sends is_security_on 0 along with the current security_code.
                    if (UserInfoManger.instance.userInfo!!.is_security_on == 1) {

                        mViewModel.updateAppPassword(basePostBody().apply {
                            put("is_security_on", 0)
                            put("security_code", UserInfoManger.instance.userInfo!!.security_code)
                            sign(this)
                        })
                    } else {
                        // If no code was ever set, the user must create one first. Index 0 submits
                        // the entered code from tag. Any other index restores the switch from
                        // stored state, whether the switch or its row was tapped.
                        if (UserInfoManger.instance.userInfo!!.security_code.isNullOrBlank()) {
                            // Passing true tells the dialog that no code exists yet.
                            AppPasswordChangeDialog.newInstance(true)
                                .setCustomCallback { index, tag ->
                                    when (index) {
                                        0 -> {
                                            mViewModel.updateAppPassword(basePostBody().apply {
                                                put("is_security_on", 1)
                                                put("security_code", tag as String)
                                                sign(this)
                                            })
                                        }
                                        -1 -> {
                                            //失败数据恢复状态
                                            app_password_sb.isChecked =
                                                UserInfoManger.instance.userInfo!!.is_security_on == 1
                                        }
                                        else -> {
                                            //失败数据恢复状态
                                            app_password_sb.isChecked =
                                                UserInfoManger.instance.userInfo!!.is_security_on == 1
                                        }
                                    }
                                }.show(supportFragmentManager, "")
                        } else { //之前开启过 直接开启
                            // A code is already stored, so the lock is turned back on with that
                            // same code and no prompt.
                            mViewModel.updateAppPassword(basePostBody().apply {
                                put("is_security_on", 1)
                                put("security_code", UserInfoManger.instance.userInfo!!.security_code)
                                sign(this)
                            })
                        }
                    }
                }
                //正常修改密码
                R.id.modify_app_password_layout -> {
                    // The argument is true only when no code is stored. Index 0 sends the new code
                    // from tag and keeps the current is_security_on. Any other index does nothing.
                    AppPasswordChangeDialog.newInstance(
                        UserInfoManger.instance.userInfo!!.security_code.isNullOrBlank()
                    ).setCustomCallback { index, tag ->
                        if (index == 0) {
                            mViewModel.updateAppPassword(basePostBody().apply {
                                put("is_security_on", UserInfoManger.instance.userInfo!!.is_security_on);
                                put("security_code", tag as String)
                                sign(this)
                            })
                        }
                    }.show(supportFragmentManager, "")
                }

                R.id.modify_phone_layout -> {
                    this.startActivity(Intent(this, ModifyPhoneActivity::class.java).putExtras())
                }
                R.id.modify_invite_layout -> {
                    this.startActivity(Intent(this, TxInviteUserActivity::class.java).putExtras())
                }

                // 退出
                R.id.logout_btn -> {
                    // The right button only posts an empty string on back_to_login. This screen
                    // does nothing else to log out.
                    CommonUseDialog.newInstance("退出登录", "是否确定退出登录？")
                        .setCustomCallback { index, tag ->
                            if (index == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                LiveEventBus.get("back_to_login", String::class.java).post("")
                            }
                        }.show(
                            supportFragmentManager,
                            "ConfirmDialog"
                        )
                }
                R.id.privacy_setting_layout -> {
                    this.startActivity(Intent(this, PrivacySettingActivity::class.java).putExtras())
                }
                R.id.feedback_layout -> {
                    this.startActivity(Intent(this, FeedBackActivity::class.java).putExtras())
                }
                R.id.clear_cache_layout -> {
                    CommonUseDialog.newInstance("清理缓存", "是否清理缓存？")
                        .setCustomCallback { index, tag ->
                            if (index == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                // Clears the caches and then shows 0KB directly instead of
                                // measuring the size again.
                                DataCleanManager.clearAllCache(this)
                                toast("清理成功！")
                                cache_size_tv.text = "0KB"
                            }
                        }.show(
                            supportFragmentManager,
                            "ConfirmDialog"
                        )
                }
                R.id.black_list_layout -> {
                    this.startActivity(Intent(this, BlackListActivity::class.java).putExtras())
                }
                R.id.mTvService -> {
                    // Only copies the service address to the clipboard. Nothing is opened.
                    clipboardCopyText("service@company.example")
                }
                R.id.update_setting_layout -> {
                    if (appCheckUpdateEntity != null) {
                        // From this row the update dialog always opens as optional, even when the
                        // check said force_update.
                        updateAppDialog(appCheckUpdateEntity!!, false)
                    } else {
                        toast("当前已经是最新版本")
                    }
                }
            }
        }
    }

    override fun registerVMObserve() {
        // This is a second observer on mUpdateAppPassword. The one in initData also fires for
        // every result and handles reloading the user and restoring the switch.
        mViewModel.mUpdateAppPassword.observe(this) {
            // On success, only a toast is shown here. The user reload happens in the initData
            // observer.
            if (it.isSuccess) {
                toast("应用锁密码修改成功")
            }
            if (!it.isSuccess) {
                // Code 10 means the lock needs VIP, so a purchase offer with source
                // security_password is shown instead of the message. Any other failure code toasts
                // the server message.
                if (it.code != 10) {
                    toast(it.message)
                } else {
                    CommonUseDialog.newInstance(
                        "需要小酒馆VIP", "成为小酒馆最尊贵的客人吧", "下次", "确定"
                    ).setCustomCallback { index, tag ->
                        if (index == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                            startActivity(
                                Intent(this, VipPurchaseActivity::class.java)
                                    .putExtras("vipSource" to "security_password")
                            )
                        }
                    }.show(
                        supportFragmentManager,
                        "ConfirmDialog"
                    )
                }
            }
        }
    }
}
