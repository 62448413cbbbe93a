/*
 * Runs one WeChat payment at a time through a lazily created singleton. startWXPay stores the
 * caller's lifecycle owner, callback, order number and a fresh PayViewModel, then sends the PayReq
 * to the WeChat API. A bus observer, registered once when the singleton is built, receives the SDK
 * outcome; on success it asks the server to confirm the order. The server's answer comes back
 * through the view model's LiveData, observed against the caller's lifecycle. Every reported
 * result goes through callbackPayResult, which calls the completion and then clears the shared
 * state.
 */
package com.nortatra.xidi.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.entity.vip.SDKPurchaseResult
import com.nortatra.xidi.entity.vip.WXPuchaseCheckEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.checkAppInstalled
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.network.ApiResponse
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlin.LazyThreadSafetyMode

/**
 * 支付服务类
 */
class PayService private constructor() {

    /**
     * The property and getInstance return the same object, and the synchronized lazy builds it
     * only once even under concurrent first access.
     */
    companion object {
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PayService() }
        fun getInstance() = instance
    }

    init {
        // observeForever is tied to no lifecycle, so this subscription lives as long as the
        // singleton and reads the per-payment fields when each event arrives.
        LiveEventBus.get("sdk_purchase_complete", SDKPurchaseResult::class.java).observeForever {
            if (it.code == 0) {
                //SDK成功支付成功时才验证是否接收到了回调
                if (lastOrderNo!!.isBlank()) {
                    //未存储订单号
                    callbackPayResult(false, "订单异常,请联系客服或重试")
                } else {
                    // If an earlier result or removeObservers has already cleared the view model,
                    // the event is dropped and no callback fires.
                    payViewModel?.apply {
                        val map = basePostBody()
                        map["order_uuid"] = lastOrderNo ?: ""
                        // order_uuid is put into the map before sign is called, so sign receives
                        // the complete body.
                        sign(map)
                        wxPurchaseCheck(map)
                    }
                }
            } else {
                //SDK返回失败
                callbackPayResult(false, it.message)
            }
        }
    }

    private var owner: LifecycleOwner? = null
    private var payViewModel: PayViewModel? = null
    private var lastOrderNo: String? = null
    private var completion: ((Boolean, String) -> Unit)? = null

    /**
     * 发起微信支付
     */
    fun startWXPay(tradeNo: String, payReq: PayReq, owner: LifecycleOwner, completion: (Boolean, String) -> Unit) {
        // All fields are set before the install check, so the failure path below can still reach
        // this completion and reset them.
        this.owner = owner
        this.completion = completion
        payViewModel = PayViewModel()

        lastOrderNo = tradeNo

        if (!MyApplication.app.checkAppInstalled("com.tencent.mm")) {
            callbackPayResult(false, "请先安装微信")
            return
        }

        // The result observer is attached before the request is sent, so the server check started
        // later by the bus event already has a listener.
        registerVMObserve()
        MyApplication.mWxApi.sendReq(payReq)
    }


    /**
     * 注册vm监听
     */
    private fun registerVMObserve() {
        if (this.owner == null) {
            return
        }
        //获取支付结果
        payViewModel?.mWXPurchaseCheck?.observe(
            owner!!,
            Observer<ApiResponse<WXPuchaseCheckEntity>> { response ->
                response.parseResult({
                    // A successful response without a body still counts as a failed order.
                    if (it.isNull()) {
                        callbackPayResult(false, "订单异常,请联系客服或重试")
                    } else {
                        // Only is_pay_succeed equal to 1 is success; any other value reports the
                        // server's pay_message.
                        if (it!!.is_pay_succeed == 1) {
                            //订单支付成功时
                            callbackPayResult(true, "支付成功")
                            return@parseResult
                        } else {
                            //未支付成功时
                            callbackPayResult(false, it.pay_message)
                        }
                    }
                }, { errorMsg, _ ->
                    callbackPayResult(false, errorMsg)
                })
            })
    }


    /**
     * 返回支付结果
     */
    private fun callbackPayResult(isSuccess: Boolean, msg: String) {
        // Reports first, then detaches observers and drops the order number and view model, which
        // ends the current payment.
        completion?.invoke(isSuccess, msg)
        if (owner != null) {
            payViewModel?.mWXPurchaseContent?.removeObservers(owner!!)
            payViewModel?.mWXPurchaseCheck?.removeObservers(owner!!)
        }
        owner = null
        completion = null

        lastOrderNo = null

        payViewModel?.cancelAllRequest()
        payViewModel = null
    }


    /**
     * 活动关闭时或者支付时
     * 取消vm观察者
     */
    fun removeObservers() {
        // Same teardown as callbackPayResult but without invoking the completion, for when the
        // screen goes away.
        if (owner != null) {
            payViewModel?.mWXPurchaseContent?.removeObservers(owner!!)
            payViewModel?.mWXPurchaseCheck?.removeObservers(owner!!)
        }
        owner = null
        completion = null
        lastOrderNo = null
        payViewModel?.cancelAllRequest()
        payViewModel = null
    }

}
