package com.nortatra.xidi.manger

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.nortatra.xidi.MyApplication
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback

/**
 * IM 入口：初始化、登录、登出、会话设置与打开聊天页。
 */
class PonyIMManger private constructor() {

    companion object {
        // A field rather than a property, so it has no getInstance getter to clash with getInstance().
        @JvmField
        val instance = PonyIMManger()

        @JvmStatic
        fun getInstance() = instance
    }

    val TAG = "PonyIMManger"
    private var isInit = false

    /**
     * Kick-offline and expired-sig events reach PonyIMMangerInitIMListener once this has run.
     */
    fun initIM(context: Context) {
        isInit = TUILogin.init(context, PonyIMMangerInitIMListener())
    }

    // 登录IM，账号为 "hole_" + 用户id，签名取自 token 的 user_sig
    fun loginIM() {
        // A logged-in relaunch skips initSdk, so the IM is started here when it has not been.
        if (!isInit) initIM(MyApplication.app)
        val userId = UserInfoManger.instance.getImUserId()
        TUILogin.login(userId, UserInfoManger.instance.getIMUserSigByToken(), object : TUICallback() {
            override fun onSuccess() {
                Log.d(TAG, "IM 登录成功 $userId")
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                Log.e(TAG, "IM 登录失败 code:$errorCode msg:$errorMessage")
            }
        })
    }

    fun logoutIM() {
        TUILogin.logout(PonyIMMangerLogoutIMCallback())
    }

    /**
     * conversationId is "c2c_" + the other user's IM id.
     */
    fun getConversation(conversationId: String, callback: V2TIMValueCallback<V2TIMConversation>) {
        V2TIMManager.getConversationManager().getConversation(conversationId, callback)
    }

    // 置顶 / 取消置顶
    fun setConversationTop(conversationId: String, isTop: Boolean, callback: V2TIMCallback) {
        V2TIMManager.getConversationManager().pinConversation(conversationId, isTop, callback)
    }

    // 消息免打扰：接收但不提醒（recvOpt 2），关闭后恢复正常接收
    fun setC2CDisturb(userId: String, isDisturb: Boolean, callback: V2TIMCallback) {
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(
            listOf(userId),
            if (isDisturb) V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE else V2TIMMessage.V2TIM_RECEIVE_MESSAGE,
            callback
        )
    }

    /**
     * Opens the chat screen by its registered name, with the same extras as the other chat starters.
     * Callers have no display name, so the id stands in as chatName.
     */
    fun startChat(chatId: String, isGroup: Boolean) {
        val bundle = Bundle()
        bundle.putInt("chatType", if (isGroup) 2 else 1)
        bundle.putString("chatId", chatId)
        bundle.putString("chatName", chatId)
        TUICore.startActivity(if (isGroup) "MyGroupChatActivity" else "MyC2CChatActivity", bundle)
    }
}
