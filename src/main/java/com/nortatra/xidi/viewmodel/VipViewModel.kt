/*
 * Issues the VIP-related network calls and hands each response to a LiveData field that screens
 * observe. Each method wraps an api call, sent with baseHeaderMap() headers, in a lambda and gives
 * it to request together with the target field. Both product-info calls write to one field and
 * both WeChat purchase calls write to another, so an observer cannot tell which call of a pair
 * produced a value.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

class VipViewModel : BaseViewModel() {
    val mVipProductInfo = MutableLiveData<ApiResponse<VipProductInfoEntity>>()

    val mWXPurchaseContent = MutableLiveData<ApiResponse<WXPurchaseContentEntity>>()

    fun getVipProductInfo(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getVipProductInfo(baseHeaderMap(), mBody)
        }, mVipProductInfo)
    }

    /**
     * 新版 获取会员商品信息
     * @param mBody HashMap<String, Any>
     */
    fun getVipProductInfoNew(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getVipProductInfoNew(baseHeaderMap(), mBody)
        }, mVipProductInfo)
    }

    /**
     * The body is turned into a request body here, while the product-info calls pass the map as it
     * is.
     */
    fun getWXPurchaseContent(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getWXPurchaseContent(
                baseHeaderMap(), mBody.toRequestBody()
            )
        }, mWXPurchaseContent)
    }

    fun getWXGiveVip(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getWXGivePurchaseContent(
                baseHeaderMap(), mBody.toRequestBody()
            )
        }, mWXPurchaseContent)
    }

}
