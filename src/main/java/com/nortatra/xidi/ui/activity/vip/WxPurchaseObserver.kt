/*
 * Starts a WeChat payment from the order returned by the purchase API, then records the purchase
 * locally. A loading indicator is shown before the payment starts and dismissed in the callback,
 * whatever the result. On success, pending trial tasks are stored in shared preferences and
 * refresh and purchase events are posted. A purchase action is logged with the user id and price,
 * the cached user's vip_kind is set to 1 and the activity closes. On failure the reason is
 * toasted.
 */
package com.nortatra.xidi.ui.activity.vip

import androidx.lifecycle.Observer
import com.baidu.mobads.action.BaiduAction
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.utils.PayService
import com.nortatra.xidi.utils.putSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONObject

class WxPurchaseObserver(private val activity: VipPurchaseActivity) : Observer<ApiResponse<WXPurchaseContentEntity>> {

    override fun onChanged(response: ApiResponse<WXPurchaseContentEntity>) {
        response.parseResult({ entity ->
            if (entity.isNull()) {
                activity.toast("数据异常,无法支付")
            } else {
                activity.showLoading(true)
                // The non-null assertion holds because the null case returns above; trade_no is
                // passed alongside the built request.
                PayService.instance.startWXPay(entity!!.trade_no, PayReq().apply {
                    appId = "YOUR_WECHAT_APP_ID"
                    partnerId = entity.partnerId
                    prepayId = entity.prepayId
                    packageValue = entity.`package`
                    nonceStr = entity.nonceStr
                    timeStamp = entity.timeStamp
                    sign = entity.sign
                }, activity) { success, reason ->
                    activity.dismissLoading()
                    if (success) {
                        // Remember the free-trial tasks that were pending when the purchase was made
                        if (activity.scoreByAppMarketStatus == 1 || activity.focusWechatOAStatus == 1) {
                            if (activity.scoreByAppMarketStatus == 1) putSpValue("SaveSpKey", "has_scored_by_app_market", 2)
                            if (activity.focusWechatOAStatus == 1) putSpValue("SaveSpKey", "has_focused_wechat_oa", 2)
                            LiveEventBus.get("refresh_score_and_wechat", Boolean::class.javaObjectType).post(true)
                        }
                        JSONObject().apply {
                            put("outer_action_id", UserInfoManger.instance.getUserIdByToken())
                            put("purchase_money", activity.currentPrice)
                        }.apply {
                            BaiduAction.logAction("PURCHASE", this)
                        }
                        LiveEventBus.get("purchase_vip_success", Int::class.javaObjectType).post(0)
                        // If no user info is cached, nothing is updated here.
                        UserInfoManger.instance.userInfo?.vip_kind = 1
                        activity.finish()
                    } else {
                        activity.toast(reason)
                    }
                }
            }
        }, onError = { errorMsg, _ -> activity.toast(errorMsg) })
    }

}
