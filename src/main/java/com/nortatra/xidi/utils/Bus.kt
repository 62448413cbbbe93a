/*
 * Wraps LiveEventBus behind string channel names. Senders call post with a channel constant and a
 * value, and receivers call observe with the same constant and a lifecycle owner. Each constant
 * below names one app event, and both sides must use the same constant for an event to reach its
 * observers.
 */
package com.nortatra.xidi.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object Bus {

    const val SDK_PURCHASE_COMPLETE = "sdk_purchase_complete"

    // 开通VIP成功
    const val PURCHASE_VIP_SUCCESS = "purchase_vip_success"

    // 刷新白酒柜
    const val REFRESH_WINE_CABINET = "refresh_wine_cabinet"

    // 需要开通VIP
    const val NEED_VIP = "need_vip"

    // 返回登录界面
    const val BACK_TO_LOGIN = "back_to_login"

    // 刷新聊天tab角标
    const val REFRESH_CHAT_TAB_UNREAD_COUNT = "refresh_chat_tab_unread_count"

    // 刷新聊天tab角标(正在聊天的人)
    const val REFRESH_CHAT_TAB_UNREAD_COUNT_CHATING = "refresh_chat_tab_unread_count_chating"

    // 聊天手动限制
    const val CHAT_LIMITED = "chat_limited"

    // 聊天手动限制错误
    const val CHAT_LIMITED_ERROR = "chat_limited_error"

    // 刷新积分以及绑定微信状态
    const val REFRESH_SCORE_AND_WECHAT = "refresh_score_and_wechat"

    // 切换账号成功
    const val SWITCH_ACCOUNT_SUCCESS = "switch_account_success"

    // 切换账号重新登陆IM成功
    const val SWITCH_ACCOUNT_RELOGIN_IM_SUCCESS = "switch_account_relogin_im_success"

    // 更新用户信息
    const val UPDATE_USER_INFO = "update_user_info"

    // 更新用户VIP信息
    const val UPDATE_USER_VIP_INFO = "update_user_vip_info"

    // 更新相识状态
    const val UPDATE_USER_MEET = "update_user_meet"

    // 刷新VIP信息
    const val REFRESH_USER_VIP_INFO = "refresh_user_vip_info"

    // 用户图集功能
    const val USER_IMAGE_FUN = "USER_IMAGE_FUN"

    // 关注关系刷新
    const val FOLLOW_RELATION_REFRESH = "follow_relation_refresh"

    // 业务消息内容
    const val Notify_Content = "notify_content"


    /**
     * Gives the raw LiveEventBus channel, for callers that need its own API with an explicit
     * Class.
     */
    fun <T> get(channel: String, type: Class<T>) = LiveEventBus.get(channel, type)

    /**
     * The reified T supplies the Class, so it is inferred from value at the call site.
     */
    inline fun <reified T> post(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).post(value)
    }

    /**
     * observer is crossinline because it runs inside the Observer lambda, and the registration is
     * tied to owner.
     */
    inline fun <reified T> observe(channel: String, owner: LifecycleOwner, crossinline observer: (value: T) -> Unit) {
        LiveEventBus.get(channel, T::class.java).observe(owner, Observer {
            observer(it)
        })
    }
}
