/*
 * Shows and edits the settings of a one-to-one chat: pin, do-not-disturb and block, plus the other
 * user's nickname and avatar. initData reads the chat id from the intent, derives the user id from
 * it and loads the current state from two places. The pin and do-not-disturb state come from
 * PonyIMManger, while user info and block state come through ChatViewModel, whose LiveData is
 * handled in registerVMObserve. All three switches send changes through onCheckedChanged. If a
 * change fails, the switch is flipped back with its listener detached, so the revert does not send
 * a second request.
 */
package com.nortatra.xidi.ui.activity.chat

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.ui.activity.setting.ReportUserActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.viewmodel.ChatViewModel
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.wuyr.activitymessenger.putExtras

class ChatC2CDetailsActivity : BaseVMActivity<ChatViewModel>(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Read lazily from the intent extra "chatId"; it stays null when the extra is missing, and
     * initData then stops early.
     */
    private val chatId by lazy { intent.getStringExtra("chatId") }
    /**
     * Set only in initData by parsing chatId; it stays null if that parsing fails.
     */
    private var userId: Int? = null

    override fun layoutId(): Int {
        return R.layout.activity_chat_c2c_details
    }

    override fun title(): String {
        return "聊天详情"
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // On an early return here or in the catch, no switch listeners are attached and no
        // view-model requests are sent, so the screen stays inert.
        if (chatId == null) {
            toast("信息异常")
            return
        }
        try {
            // Drops the first five characters and parses the rest as an Int, e.g. "abcde42" gives
            // 42. A chatId shorter than five characters or with a non-numeric tail throws and is
            // caught below.
            userId = chatId!!.substring(5, chatId!!.length).toInt()
        } catch (e: Exception) {
            toast("信息异常")
            return
        }

        //获取对话信息
        PonyIMManger.getInstance()
            .getConversation("c2c_" + chatId, object : V2TIMValueCallback<V2TIMConversation> {
                // The state is applied before the listeners are attached, so setting isChecked
                // here does not send a pin or do-not-disturb request back to the server.
                override fun onSuccess(conversation: V2TIMConversation) {
                    //置顶状态
                    findViewById<SwitchCompat>(R.id.chat_to_top_switch).isChecked =
                        conversation.isPinned
                    //免打扰状态
                    findViewById<SwitchCompat>(R.id.disturb_switch).isChecked =
                        conversation.recvOpt == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE
                    //设置switch监听
                    findViewById<SwitchCompat>(R.id.chat_to_top_switch).setOnCheckedChangeListener(
                        this@ChatC2CDetailsActivity
                    )
                    findViewById<SwitchCompat>(R.id.disturb_switch).setOnCheckedChangeListener(this@ChatC2CDetailsActivity)
                }

                // desc can be null here, unlike in the V2TIMCallback errors below, so it is
                // checked before showing it.
                override fun onError(code: Int, desc: String?) {
                    if (desc != null) {
                        toast(desc)
                    }
                }

            })

        //获取对方用户信息
        mViewModel.getOtherUserInfo(
            basePostBody().also {
                // userId is non-null here because the try block above returned on any parse
                // failure.
                it["user_id"] = userId!!
                it.sign()
            }
        )
        mViewModel.checkBlackList(
            basePostBody().also {
                it["black_user_id"] = userId!!
                it.sign()
            }
        )
    }

    override fun onViewClick() {
        //进入用户主页
        findViewById<QMUIRadiusImageView>(R.id.avatar_iv).clickNoRepeat {
            // userId may still be null here; the report button below checks for null first, but
            // this call does not.
            TxUserHomeActivity.luncher(this, userId.toString())
        }
        //举报用户
        findViewById<TextView>(R.id.report_btn).clickNoRepeat {
            if (userId.isNull()) {
                toast("信息异常")
            } else {
                startActivity(
                    Intent(
                        this,
                        ReportUserActivity::class.java
                    ).putExtras("report_userId" to userId!!.toLong())
                )
            }
        }
    }

    override fun registerVMObserve() {
        // The nickname and avatar are set only when parsing succeeds with a non-null entity;
        // errors are shown as a toast only.
        mViewModel.mOtherUserInfo.observe(this) { response ->
            response.parseResult({ entity ->
                entity?.let {
                    findViewById<BLTextView>(R.id.nickname_tv).text = it.nickname
                    Glide.with(this)
                        .load(it.avatar)
                        .into(findViewById<QMUIRadiusImageView>(R.id.avatar_iv))
                }
            }, { errorMsg, _ ->
                toast(errorMsg)
            })
        }

        //检查黑名单
        mViewModel.mCheckBlackList.observe(this) { response ->
            response.parseResult({ result ->
                result?.let {
                    // A result of 0 turns the block switch on; any other non-null value turns it
                    // off. The listener is attached only after this first value is set.
                    findViewById<SwitchCompat>(R.id.block_switch).isChecked = result == 0
                    //设置switch监听
                    findViewById<SwitchCompat>(R.id.block_switch).setOnCheckedChangeListener(
                        this
                    )
                }
            }, { errorMsg, _ ->
                toast(errorMsg)
            })
        }

        //删除，添加黑名单
        mViewModel.mSetBlackList.observe(this) { response ->
            response.parseResult({
            }, { errorMsg, _ ->
                toast(errorMsg)
                // If the block request fails, the switch is flipped back to its previous state.
                // The listener is removed during the flip so it does not call setBlackList again.
                findViewById<SwitchCompat>(R.id.block_switch).setOnCheckedChangeListener(null)
                findViewById<SwitchCompat>(R.id.block_switch).isChecked =
                    !findViewById<SwitchCompat>(R.id.block_switch).isChecked
                findViewById<SwitchCompat>(R.id.block_switch).setOnCheckedChangeListener(this)
            })
        }
    }

    /**
     * Entry point for user changes to all three switches. Programmatic reverts detach this
     * listener first, so each call here starts one server request.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            //置顶聊天
            R.id.chat_to_top_switch -> {
                chatToTopSetting(isChecked)
            }
            //消息免打扰
            R.id.disturb_switch -> {
                disturbSetting(isChecked)
            }
            //加入黑名单
            R.id.block_switch -> {
                setBlackList(isChecked)

            }
        }
    }

    /**
     * 置顶设置
     */
    private fun chatToTopSetting(isSetTop: Boolean) {
        // Pinning uses the same "c2c_"-prefixed conversation id that initData uses to load the
        // conversation.
        PonyIMManger.getInstance().setConversationTop("c2c_" + chatId,
            isSetTop,
            object : V2TIMCallback {
                override fun onSuccess() {

                }

                override fun onError(code: Int, desc: String) {
                    toast(desc)
                    // Reverts the toggle the user just made by removing the listener, inverting
                    // isChecked and then reattaching the listener.
                    findViewById<SwitchCompat>(R.id.chat_to_top_switch).setOnCheckedChangeListener(
                        null
                    )
                    findViewById<SwitchCompat>(R.id.chat_to_top_switch).isChecked =
                        !findViewById<SwitchCompat>(
                            R.id.chat_to_top_switch
                        ).isChecked
                    findViewById<SwitchCompat>(R.id.chat_to_top_switch).setOnCheckedChangeListener(
                        this@ChatC2CDetailsActivity
                    )
                }

            })
    }

    /**
     * 消息免打扰
     */
    private fun disturbSetting(isDisturb: Boolean) {
        // Unlike the pin call, this passes the raw chatId with no "c2c_" prefix.
        PonyIMManger.getInstance()
            .setC2CDisturb(chatId!!, isDisturb, object : V2TIMCallback {
                override fun onSuccess() {
                }

                override fun onError(code: Int, desc: String) {
                    toast(desc)
                    findViewById<SwitchCompat>(R.id.disturb_switch).setOnCheckedChangeListener(
                        null
                    )
                    // Restores the value from before the failed change, using the same
                    // detach-and-reattach sequence as the pin switch.
                    findViewById<SwitchCompat>(R.id.disturb_switch).isChecked =
                        !findViewById<SwitchCompat>(R.id.disturb_switch).isChecked
                    findViewById<SwitchCompat>(R.id.disturb_switch).setOnCheckedChangeListener(
                        this@ChatC2CDetailsActivity
                    )
                }

            })
    }

    /**
     * 黑名单
     */
    private fun setBlackList(isBlackList: Boolean) {
        mViewModel.setBlackList(
            basePostBody().also {
                it["black_user_id"] = userId!!
                // type 1 is sent when the switch is turned on and 2 when it is turned off; the
                // result arrives in the mSetBlackList observer.
                it["type"] = if (isBlackList) 1 else 2
                it.sign()
            }
        )
    }
}
