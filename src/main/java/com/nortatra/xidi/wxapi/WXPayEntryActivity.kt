/*
 * Receives the WeChat SDK's callback intents and lets handleIntent dispatch them to onReq or
 * onResp. It finishes straight away when the SDK does not handle the intent. A pay response
 * becomes an SDKPurchaseResult posted on the LiveEventBus key "sdk_purchase_complete". The
 * activity closes after any response.
 */
package com.nortatra.xidi.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.entity.vip.SDKPurchaseResult
import com.nortatra.xidi.entity.vip.SDK_CANCEL
import com.nortatra.xidi.entity.vip.SDK_ERROR
import com.nortatra.xidi.entity.vip.SDK_SUCCESS
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付结果回调: 交给 PayService 的 "sdk_purchase_complete"
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!MyApplication.mWxApi.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this callback rather than the
        // first one.
        setIntent(intent)
        if (!MyApplication.mWxApi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Non-pay responses post nothing, but the activity still finishes below.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only OK and user-cancel have their own results; every other code becomes SDK_ERROR
            // with the SDK's errStr or a fixed failure text.
            val result = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> SDKPurchaseResult(SDK_SUCCESS, "支付成功")
                BaseResp.ErrCode.ERR_USER_CANCEL -> SDKPurchaseResult(SDK_CANCEL, "支付已取消")
                else -> SDKPurchaseResult(SDK_ERROR, resp.errStr ?: "支付失败")
            }
            LiveEventBus.get("sdk_purchase_complete", SDKPurchaseResult::class.java).post(result)
        }
        // Finishes on every response, so this screen never stays on top of the app.
        finish()
    }
}
