/*
 * Listens for IM SDK events and turns two of them into a "back_to_login" event carrying an
 * ErrorCode value: being kicked offline and an expired user signature. Self-info updates only pass
 * through to the base class.
 */
package com.nortatra.xidi.manger

import com.nortatra.xidi.network.ErrorCode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo

internal class PonyIMMangerInitIMListener : V2TIMSDKListener() {

    override fun onSelfInfoUpdated(info: V2TIMUserFullInfo?) {
        super.onSelfInfoUpdated(info)
    }

    override fun onKickedOffline() {
        super.onKickedOffline()
        // 踢下线通知
        LiveEventBus.get("back_to_login", String::class.java).post(ErrorCode.LOGIN_ON_OTHER_DEVICE.value)
    }

    override fun onUserSigExpired() {
        // 用户签名过期了
        super.onUserSigExpired()
        LiveEventBus.get("back_to_login", String::class.java).post(ErrorCode.TOKEN_EXPIRED.value)
    }

}
