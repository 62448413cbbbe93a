/*
 * Profile tab fragment: it loads the user's info and VIP card through UserInfoViewModel, hands the
 * results to UserInfoManger, and fills its views when the "update_user_info" and
 * "update_user_vip_info" LiveEventBus events arrive. Clicks open other activities or send signed
 * requests that switch the app password or stealth mode, and the matching observers undo a switch
 * when a request fails. Opening an app market or WeChat records a timestamp, and onResume compares
 * the time away with 8 seconds to pick which reward dialog to show. All reward dialogs go through
 * showRewardDialog.
 */
package com.nortatra.xidi.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.MyVipCardEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.goToAppMarket
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.jumpToWeChat
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.setOnclickNoRepeat
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.TxLookMaxImageActivity
import com.nortatra.xidi.ui.activity.setting.FeedBackActivity
import com.nortatra.xidi.ui.activity.setting.SettingActivity
import com.nortatra.xidi.ui.activity.user.HpFollowAndFansActivity
import com.nortatra.xidi.ui.activity.user.TxInviteUserActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.AppPasswordChangeDialog
import com.nortatra.xidi.ui.dialog.AppPasswordVerifyDialog
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.viewmodel.UserInfoViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.fragment_mine_tab.*

class MineTabFragment : BaseVMFragment<UserInfoViewModel>() {
    // Set by jumpToAppMarket when the market opens; onResume treats any non-zero value as a
    // pending reward check, and the dialog callbacks reset it to 0 so the check is not repeated.
    internal var jumpToAppMarketTime: Long = 0 //跳转应用商店的时间
    // Same role as jumpToAppMarketTime, but for the WeChat jump; it is set by jumpToWechat and
    // cleared by the WeChat reward dialogs.
    internal var jumpToWechatTime: Long = 0 //跳转公众号的时间
    // Only the values 0 and 1 let jumpToWechat record a timestamp.
    private var focusWechatOAStatus: Int = 0 // 跳转微信公众号的状态
    // Only the values 0 and 1 let jumpToAppMarket record a timestamp.
    private var scoreByAppMarketStatus = 0 // 应用商店评分的状态
    // Read by onVisible to choose the argument for getUserInfo; every refresh in initData and
    // onVisible resets it.
    private var lastRequestDataTime: Long = 0L // 最近一次从网络获取用户信息的时间
    private var userAvatar: String? = null //用户头像
    override fun layoutId(): Int {
        return R.layout.fragment_mine_tab
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // Requests the user info and the VIP card together and then stamps the time, so onVisible
        // measures from this load.
        mViewModel.getUserInfo(true)
        mViewModel.getMyVipCard()
        lastRequestDataTime = System.currentTimeMillis()
    }

    override fun onVisible() {
        // 1000 * 60 * 5 is 300000 ms, or five minutes. For example, becoming visible six minutes
        // after the last load passes true, and after two minutes passes false. Both branches
        // reload the VIP card and reset the stamp.
        if (System.currentTimeMillis() - lastRequestDataTime >= 1000 * 60 * 5) {
            mViewModel.getUserInfo(true)
            mViewModel.getMyVipCard()
            lastRequestDataTime = System.currentTimeMillis()
        } else {
            mViewModel.getUserInfo(false)
            mViewModel.getMyVipCard()
            lastRequestDataTime = System.currentTimeMillis()
        }

    }

    override fun onResume() {
        super.onResume()
        // Asks for the hide state on every resume, so the stealth switch is reset from the
        // mUserHideState observer.
        mViewModel.getHideState(basePostBody())
        if (jumpToAppMarketTime != 0L) {
            val elapsed = System.currentTimeMillis() - jumpToAppMarketTime
            // For example, returning 10 s after leaving offers the claim dialog, while returning
            // after 3 s shows the "not claimed" dialog with a retry button.
            if (elapsed >= 8 * 1000) {
                showRewardDialog("领取奖励",
                        "额外15天VIP",
                        "放弃", "领取",
                        {
                            jumpToAppMarketTime = 0L
                        },
                        {
                            jumpToAppMarketTime = 0L
                            // Saves the claim under the "SaveSpKey" store before the follow-up
                            // dialog, so it is recorded even if the user declines to buy.
                            putSpValue("SaveSpKey", "has_scored_by_app_market", 1)
                            showRewardDialog("领取成功",
                                    "当你购买VIP成功后,会额外赠送15天VIP",
                                    "保存奖励", "购买VIP",
                                    {
                                    },
                                    {
                                        // activity is null once the fragment is detached; in that
                                        // case let skips the start instead of throwing.
                                        activity?.let { act ->
                                            act.startActivity(Intent(act, VipPurchaseActivity::class.java)
                                                    .putExtras("vipSource" to "market_score"))
                                        }
                                    })
                        })
            } else {
                showRewardDialog("奖励未领取",
                        "需评分+评价才可以获得免费VIP哦",
                        "取消", "去评价",
                        {
                            jumpToAppMarketTime = 0L
                        },
                        {
                            // A successful reopen stamps a new time, so the next resume measures
                            // the time away again from that moment.
                            jumpToAppMarket()
                        })
            }
        }
        // Checked apart from the market check, so both reward flows can open dialogs on the same
        // resume if both stamps are set.
        if (jumpToWechatTime != 0L) {
            val elapsed = System.currentTimeMillis() - jumpToWechatTime
            if (elapsed >= 8 * 1000) {
                showRewardDialog("领取奖励",
                        "额外15天VIP",
                        "放弃", "领取",
                        {
                            jumpToWechatTime = 0L
                        },
                        {
                            jumpToWechatTime = 0L
                            putSpValue("SaveSpKey", "has_focused_wechat_oa", 1)
                            showRewardDialog("领取成功",
                                    "当你购买VIP成功后,会额外赠送15天VIP",
                                    "保存奖励", "购买VIP",
                                    {
                                    },
                                    {
                                        activity?.let { act ->
                                            act.startActivity(Intent(act, VipPurchaseActivity::class.java)
                                                    .putExtras("vipSource" to "wechat_gzh"))
                                        }
                                    })
                        })
            } else {
                showRewardDialog("奖励未领取",
                        "成功关注公众号才可以获得免费VIP哦",
                        "取消", "去关注",
                        {
                            jumpToWechatTime = 0L
                        },
                        {
                            jumpToWechat()
                        })
            }
        }
    }

    override fun registerVMObserve() {
        // On success, all data is reloaded. On error, the switch goes back to the is_security_on
        // value held by UserInfoManger, and error code 10 is not shown as a toast.
        mViewModel.mUpdateAppPassword.observe(this) {
            parseResult(it, onSuccess = {
                initData()
            }, onError = { msg, code ->
                app_password_sb.isChecked = UserInfoManger.instance.userInfo!!.is_security_on == 1
                if (code != 10) {
                    requireContext().toast(msg)
                }
            })
        }
        // Also sent once while observers are registered, in addition to the request in each
        // onResume.
        mViewModel.getHideState(basePostBody())
        mViewModel.mUserHideState.observe(this) {
            try {
                // If data is null, the !! throws and the catch swallows it, so the switch keeps
                // its current state.
                app_stealth_sb.isChecked = it.data!!.is_hide == 1
            } catch (e: Exception) {
            }
        }
        mViewModel.mStealthViewMode.observe(this) {
            if (!it.isSuccess) {
                // The click has already flipped the switch before the request was sent, so a
                // failed request flips it back.
                app_stealth_sb.isChecked = !app_stealth_sb.isChecked
            }
        }
        mViewModel.mUserInfo.observe(this) {
            // The user info is stored in UserInfoManger first, and only then is the password
            // marked as checked.
            parseResult(it, onSuccess = { userinfoEntity ->
                UserInfoManger.instance.updateAllUserInfo(userinfoEntity)
                UserInfoManger.instance.appPasswordChecked = true
            })
        }
        mViewModel.mMyVipCard.observe(this) {
            parseResult(it, onSuccess = { vipCard ->
                if (!vipCard.isNull()) {
                    UserInfoManger.instance.updateMyVipInfo(vipCard)
                }
            })
        }
        // Fills the header from the event payload and keeps the avatar URL for the full-size
        // viewer opened from user_avatar_iv.
        LiveEventBus.get("update_user_info", UserInfoEntity::class.java).observe(this, {
            Glide.with(this)
                    .load(it.avatar)
                    .into(user_avatar_iv)
            mTvType.setImageResource(it.getGenderIcon())
            user_name_tv.text = it.nickname
            mTvFriendNum.text = it.friend_count.toString()
            mTvFollowNum.text = it.user_followed_count.toString()
            mTvFansNum.text = it.followed_user_count.toString()
            userAvatar = it.avatar
            // 默认设置APP密码开关的状态
            app_password_sb.isChecked = it.is_security_on == 1
            // 如果开启了APP密码，并且还没有进行过验证则弹出验证弹窗
            if (it.is_security_on == 1 && !UserInfoManger.instance.appPasswordChecked) {
                // The verify dialog appears only while the password is on and not yet verified.
                AppPasswordVerifyDialog.newInstance().show(
                        parentFragmentManager,
                        ""
                )
            }

        })
        LiveEventBus.get("update_user_vip_info", MyVipCardEntity::class.java).observe(this, {
            // A vip_kind above 0 counts as VIP: the name turns gold and the tag reads year VIP or
            // plain VIP. Otherwise the name is white and the tag is hidden.
            if (it.vip_kind > 0) {
                tv_vip_2.text = it.vipcard.vip_exp_date
                user_name_tv.setTextColor(Color.parseColor("#FFFDCF7F"))
                vip_tag_iv.visible()
                if (it.isYearVip) {
                    vip_tag_iv.text = String.format("年VIP")
                } else {
                    vip_tag_iv.text = String.format("VIP")
                }
            } else {
                user_name_tv.setTextColor(Color.parseColor("#ffffffff"))
                vip_tag_iv.gone()
            }
            it.vipcard.buy_button_title.isNullOrBlank()

        })
        // Reloads the user info and the VIP card after a purchase, so the VIP tag and the colours
        // are updated.
        LiveEventBus.get("purchase_vip_success", Int::class.javaObjectType).observe(this, {
            initData()
        })
        LiveEventBus.get("refresh_score_and_wechat", Boolean::class.javaObjectType).observe(this, {

        })
        // Reloads after an account switch, so the tab shows the new account.
        LiveEventBus.get("switch_account_success", Int::class.javaObjectType).observe(this, {
            initData()
        })
    }

    /**
     * 跳转APP应用商店
     */
    private fun jumpToAppMarket() {
        // A reward timestamp is recorded only when the market opened and scoreByAppMarketStatus is
        // 0 or 1.
        val goToAppMarket = requireContext().goToAppMarket("com.drink.hole")
        if (goToAppMarket) {
            if (scoreByAppMarketStatus == 0 || scoreByAppMarketStatus == 1) jumpToAppMarketTime =
                System.currentTimeMillis()

        }
    }

    /**
     * 跳转到微信公众号
     */
    private fun jumpToWechat() {
        // A blank result from jumpToWeChat counts as success; only then, and only with a status of
        // 0 or 1, is a timestamp recorded.
        val jumpToWeChat = requireContext().jumpToWeChat()
        if (jumpToWeChat.isBlank()) {
            if (focusWechatOAStatus == 0 || focusWechatOAStatus == 1) jumpToWechatTime =
                System.currentTimeMillis()
        }
    }

    override fun onViewClick() {
        // Opens the purchase screen with the "security_password" source extra.
        vip_btn.clickNoRepeat {
            activity?.let { act ->
                act.startActivity(Intent(act, VipPurchaseActivity::class.java)
                        .putExtras("vipSource" to "security_password"))
            }
        }
        // Registers one listener for all these views and dispatches on the view id.
        setOnclickNoRepeat(more_layout, user_info_layout, app_password_layout, app_password_sb
                , user_avatar_iv
                , mLlFriend, mLlFollow, mLlFans
                , mLlInvite, feedback_layout, app_stealth_sb) {
            when (it.id) {
                R.id.more_layout -> {
                    activity?.let { act ->
                        act.startActivity(Intent(act, SettingActivity::class.java).putExtras())
                    }
                }
                // The row and the switch run the same toggle. The choice comes from the stored
                // is_security_on value, not from the switch's current state.
                R.id.app_password_layout, R.id.app_password_sb -> {
                    val userInfo = UserInfoManger.instance.userInfo!!
                    // Turning the password off sends 0 together with the stored security_code,
                    // then returns early.
                    if (userInfo.is_security_on == 1) {
                        // 应该关掉APP密码
                        val clickMap = basePostBody()
                        clickMap["is_security_on"] = 0
                        clickMap["security_code"] = UserInfoManger.instance.userInfo!!.security_code
                        clickMap.sign()
                        mViewModel.updateAppPassword(clickMap)
                        return@setOnclickNoRepeat
                    } else {
                        // 应该打开APP密码
                        if (UserInfoManger.instance.userInfo!!.security_code.isNullOrBlank()) {
                            // With no code stored, a set-code dialog opens. Callback code -1
                            // restores the switch, code 0 sends the new code with is_security_on
                            // 1, and any other code flips the switch back.
                            AppPasswordChangeDialog.newInstance(true).setCustomCallback { code, securityCode ->
                                if (code == -1) {// 取消则恢复状态
                                    app_password_sb.isChecked = UserInfoManger.instance.userInfo!!.is_security_on == 1
                                    return@setCustomCallback
                                }
                                if (code == 0) {// 确认设置密码
                                    val clickMap = basePostBody()
                                    clickMap["is_security_on"] = 1
                                    // securityCode must be a String; any other type throws
                                    // ClassCastException here.
                                    clickMap["security_code"] = securityCode as String
                                    clickMap.sign()
                                    mViewModel.updateAppPassword(clickMap)
                                    return@setCustomCallback
                                } else {
                                    app_password_sb.isChecked = !app_password_sb.isChecked
                                }
                            }.show(parentFragmentManager, "")
                        } else {
                            // A stored code is reused, so the password turns on without asking for
                            // a code.
                            val clickMap = basePostBody()
                            clickMap["is_security_on"] = 1
                            clickMap["security_code"] = UserInfoManger.instance.userInfo!!.security_code
                            clickMap.sign()
                            mViewModel.updateAppPassword(clickMap)
                        }
                    }
                }
                R.id.app_stealth_sb -> {
                    // The click has already toggled the switch, so the request carries the new
                    // state. For example, tapping an off switch makes isChecked true and sends
                    // state 1.
                    if (UserInfoManger.instance.isYearVip()) {
                        val state = basePostBody()
                        state["state"] = if (app_stealth_sb.isChecked) 1 else 0
                        state.sign()
                        mViewModel.setStealth(state)
                    } else {
                        // For a user without year VIP, the toggle is undone first, and then a
                        // dialog offers a purchase with the "chat_limit" source.
                        app_stealth_sb.isChecked = !app_stealth_sb.isChecked
                        CommonUseDialog.newInstance(
                                "需要小酒馆年VIP",
                                "开通年vip后就可以在附近隐身啦，还可以获得其他十九种会员特权哦",
                                "放弃",
                                "开通"
                        ).setCustomCallback { code, _ ->
                            if (code == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                activity?.let { act ->
                                    act.startActivity(Intent(act, VipPurchaseActivity::class.java)
                                            .putExtras("vipSource" to "chat_limit"))
                                }
                            }
                        }.show(parentFragmentManager, "")

                    }
                }
                R.id.user_avatar_iv -> {
                    // Does nothing until an "update_user_info" event has supplied an avatar.
                    if (!userAvatar.isNullOrEmpty())
                        TxLookMaxImageActivity.luncher(activity, arrayListOf(userAvatar), 0)
                }
                R.id.mLlFriend -> {
                    HpFollowAndFansActivity.launcher(
                            activity,
                            HpFollowAndFansActivity.TYPE_FRIEND
                    )
                }
                R.id.mLlFollow -> {
                    HpFollowAndFansActivity.launcher(
                            activity,
                            HpFollowAndFansActivity.TYPE_FOLLOW
                    )
                }
                R.id.mLlFans -> {
                    HpFollowAndFansActivity.launcher(
                            activity,
                            HpFollowAndFansActivity.TYPE_FANS
                    )
                }
                R.id.mLlInvite -> {
                    activity?.let { act ->
                        act.startActivity(Intent(act, TxInviteUserActivity::class.java).putExtras())
                    }
                }
                R.id.feedback_layout -> {
                    activity?.let { act ->
                        act.startActivity(Intent(act, FeedBackActivity::class.java).putExtras())
                    }
                }
                // Opens the home page of the stored user by id; the !! throws if no user info is
                // stored yet.
                R.id.user_info_layout -> {
                    activity?.let { act ->
                        TxUserHomeActivity.luncher(
                                act,
                                UserInfoManger.instance.userInfo!!.id.toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * 通用展示领取奖励弹窗
     */
    internal fun showRewardDialog(
            title: String, content: String, leftBtnText: String, rightBtnText: String
            , leftClick: () -> Unit, rightClick: () -> Unit
    ) {
        // Only LEFT_BUTTON_CLICK runs leftClick. Every other callback code runs rightClick.
        CommonUseDialog.newInstance(
                title,
                content,
                leftBtnText,
                rightBtnText,
        ).setCustomCallback { code, _ ->
            if (code == CommonUseDialog.LEFT_BUTTON_CLICK) {
                leftClick.invoke()
            } else {
                rightClick.invoke()
            }
        }.show(parentFragmentManager, "")
    }
}
