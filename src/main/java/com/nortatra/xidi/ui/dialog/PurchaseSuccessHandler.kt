/*
 * Starts a WeChat payment from the returned order data and, once payment succeeds, opens a chat
 * with the current bottle's user. The dialog shows loading until the pay callback runs.
 */
package com.nortatra.xidi.ui.dialog

import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.utils.PayService
import com.tencent.mm.opensdk.modelpay.PayReq

class PurchaseSuccessHandler(private val observer: PurchaseResultObserver) : (WXPurchaseContentEntity?) -> Unit {
    override fun invoke(it: WXPurchaseContentEntity?) {
        // Without order data no pay request is built and only a toast is shown.
        if (it.isNull()) {
            observer.dialog.toast("数据异常,无法支付")
        } else {
            observer.dialog.showLoading(true)
            PayService.instance.startWXPay(
                it!!.trade_no,
                PayReq().apply {
                    appId = "YOUR_WECHAT_APP_ID"
                    partnerId = it.partnerId
                    prepayId =  it.prepayId
                    packageValue =  it.`package`
                    nonceStr =  it.nonceStr
                    timeStamp =  it.timeStamp
                    sign =  it.sign
                },
                observer.dialog,
                object : (Boolean, String?) -> Unit {
                    override fun invoke(result: Boolean, msg: String?) {
                        //调起聊天
                        observer.dialog.dismissLoading()
                        // On failure the callback's msg is toasted; on success currentBottle must
                        // be non-null, or the !! throws.
                        if (!result) {
                            observer.dialog.toast(msg)
                        } else {
                            PonyIMManger.instance.startChat(observer.dialog.currentBottle!!.im_user_id, false)
                        }
                    }
                })

        }
    }
}
