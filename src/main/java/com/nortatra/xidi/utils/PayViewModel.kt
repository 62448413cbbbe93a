/*
 * Wraps two server calls for WeChat purchases, and each one posts its ApiResponse into its own
 * LiveData through the base class's request helper. Each call sends the caller's map as the body
 * together with the standard header map. PayService observes only mWXPurchaseCheck and triggers
 * only wxPurchaseCheck.
 */
package com.nortatra.xidi.utils

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.vip.WXPuchaseCheckEntity
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

/**
 * 支付逻辑 viewmodel
 */
class PayViewModel : BaseViewModel() {

    /**
     * Receives the outcome of getWXPurchaseContent; observers see each response posted by request.
     */
    val mWXPurchaseContent = MutableLiveData<ApiResponse<WXPurchaseContentEntity>>()
    val mWXPurchaseCheck = MutableLiveData<ApiResponse<WXPuchaseCheckEntity>>()

    /**
     * 预创建订单获取订单信息
     */
    fun getWXPurchaseContent(mBody: HashMap<String, Any>) {
        request(
            { HttpRequestClient.api.getWXPurchaseContent(baseHeaderMap(), toRequestBody(mBody)) },
            mWXPurchaseContent
        )
    }

    /**
     * 检验通过微信支付的订单信息
     */
    fun wxPurchaseCheck(mBody: HashMap<String, Any>) {
        request(
            { HttpRequestClient.api.wxPurchaseCheck(baseHeaderMap(), toRequestBody(mBody)) },
            mWXPurchaseCheck
        )
    }
}
