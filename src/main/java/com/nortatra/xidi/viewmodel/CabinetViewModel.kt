/*
 * Exposes one LiveData holder per backend call, plus a method that fills it. Each method wraps a
 * call on HttpRequestClient.api in a lambda, usually with baseHeaderMap() and a body converted by
 * toRequestBody(). It passes that lambda and the target field to the shared request extension,
 * often with two trailing booleans. Screens observe the fields and call the methods. The class
 * keeps no state other than these holders.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.BaseListEntity
import com.nortatra.xidi.entity.CityTreeEntity
import com.nortatra.xidi.entity.CommBean
import com.nortatra.xidi.entity.LaunchAppEntity
import com.nortatra.xidi.entity.NearDataEntity
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.entity.wine.PutBottleEntity
import com.nortatra.xidi.entity.wine.WineCabinetEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import java.util.HashMap

class CabinetViewModel: BaseViewModel(){

    /**
     * Each holder is typed to the response entity its method asks request for. mUserInfo and
     * mSendBottle allow a null payload.
     */
    val mWineCabinet = MutableLiveData<ApiResponse<WineCabinetEntity>>()

    val mPutBottleType = MutableLiveData<ApiResponse<PutBottleEntity>>()

    val mSendBottle = MutableLiveData<ApiResponse<Any?>>()

    val mBottleContent = MutableLiveData<ApiResponse<BottleContentEntity>>()

    val mReportBottle = MutableLiveData<ApiResponse<Any>>()

    val mReadBottle = MutableLiveData<ApiResponse<Any>>()

    val mRecordReplyBottle = MutableLiveData<ApiResponse<Any>>()

    val mWXPurchaseContent = MutableLiveData<ApiResponse<WXPurchaseContentEntity>>()

    /**
     * This field, mNearByData and mNearBannerByData are var, unlike the rest. Assigning a new
     * MutableLiveData to one swaps the holder, so observers attached to the old instance keep
     * watching it and miss later results.
     */
    var mLaunchAppToHome =  MutableLiveData<ApiResponse<LaunchAppEntity>>()

    var mNearByData =  MutableLiveData<ApiResponse<BaseListEntity<NearDataEntity.DataBean>>>()

    val mCityTree =  MutableLiveData<ApiResponse<CityTreeEntity>>()

    val mUserInfo =  MutableLiveData<ApiResponse<UserInfoEntity?>>()

    var mNearBannerByData =  MutableLiveData<ApiResponse<CommBean.Data>>()

    val mChatGetContentLiveData = MutableLiveData<ApiResponse<String>>()

    val mUserMediasInfo = MutableLiveData<ApiResponse<HpUserMediasEntity>>()

    /**
     * 附近列表
     */
    fun getNearByData(mBody: HashMap<String, Any>) {
        // The caller's map is converted to the request body as given. Paging or filter keys must
        // already be in it. The flags are false then true, the same pair as the banner and cabinet
        // calls.
        request<BaseListEntity<NearDataEntity.DataBean>>({
            HttpRequestClient.api.getNearByList(baseHeaderMap(), mBody.toRequestBody())
        }, mNearByData, false, true)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(showLoading: Boolean = true) {
        // The one showLoading argument sets both trailing request flags, so they are always equal for
        // this call.
        request<UserInfoEntity?>({
            HttpRequestClient.api.getUserInfo(baseHeaderMap(), basePostBody().toRequestBody())
        }, mUserInfo, showLoading, showLoading)
    }

    /**
     * 附近banner
     */
    fun getNearByBannerData() {
        request<CommBean.Data>({
            // basePostBody() is handed over without toRequestBody(), unlike the other
            // body-carrying calls in this class.
            HttpRequestClient.api.getNearBanners(baseHeaderMap(), basePostBody())
        }, mNearBannerByData, false, true)
    }

    /**
     * 酒柜
     */
    fun getWineCabinet() {
        request<WineCabinetEntity>({
            HttpRequestClient.api.getWineCabinet(baseHeaderMap(), basePostBody().toRequestBody())
        }, mWineCabinet, false, true)
    }

    /**
     * 瓶子配置
     */
    fun getBottleConfig() {
        request<PutBottleEntity>({
            // Only the header map is sent, with no request body.
            HttpRequestClient.api.getBottleConfig(baseHeaderMap())
        }, mPutBottleType, true, true)
    }

    /**
     * 丢瓶子
     */
    fun sendBottle(mBody: HashMap<String, Any>) {
        request<Any?>({
            HttpRequestClient.api.sendBottle(baseHeaderMap(), mBody.toRequestBody())
        }, mSendBottle, true, true)
    }

    /**
     * 获取瓶子信息
     */
    fun getBottleContent(mBody: HashMap<String, Any>) {
        // getBottleContent and getLastBottleContent call the same endpoint and fill the same
        // holder. An observer of mBottleContent therefore cannot tell which of the two produced a
        // result.
        request<BottleContentEntity>({
            HttpRequestClient.api.getBottleContent(baseHeaderMap(), mBody.toRequestBody())
        }, mBottleContent, true, true)
    }

    /**
     * 获取瓶子信息
     */
    fun getLastBottleContent(mBody: HashMap<String, Any>) {
        request<BottleContentEntity>({
            HttpRequestClient.api.getBottleContent(baseHeaderMap(), mBody.toRequestBody())
        }, mBottleContent, true, true)
    }

    /**
     * 举报瓶子
     */
    fun reportBottle(mBody: HashMap<String, Any>) {
        request<Any>({
            HttpRequestClient.api.reportBottle(baseHeaderMap(), mBody.toRequestBody())
        }, mReportBottle, true, true)
    }

    /**
     * 已查看
     */
    fun readBottle(mBody: HashMap<String, Any>) {
        request<Any>({
            // No trailing booleans are passed here, so request's own default values apply for
            // both.
            HttpRequestClient.api.readBottle(baseHeaderMap(), mBody.toRequestBody())
        }, mReadBottle)
    }

    /**
     * 获取会话信息
     */
    fun getContent(mBody: HashMap<String, Any>) {
        request<String>({
            // The raw map goes to the API unconverted, unlike the toRequestBody() calls elsewhere.
            HttpRequestClient.api.getContent(baseHeaderMap(), mBody)
        }, mChatGetContentLiveData, true, true)
    }


    /**
     * 回复瓶子
     */
    fun recordReplyBottle(mBody: HashMap<String, Any>) {
        request<Any>({
            HttpRequestClient.api.recordReplyBottle(baseHeaderMap(), mBody.toRequestBody())
        }, mRecordReplyBottle, true, true)
    }

    /**
     * 微信购买内容
     */
    fun getWXPurchaseContent(mBody: HashMap<String, Any>) {
        request<WXPurchaseContentEntity>({
            HttpRequestClient.api.getWXPurchaseContent(baseHeaderMap(), mBody.toRequestBody())
        }, mWXPurchaseContent, true, true)
    }

    /**
     * 城市
     */
    fun getCityList() {
        request<CityTreeEntity>({
            // Sends neither a header map nor a body. It is also the only call here that passes
            // true then false as the trailing flags.
            HttpRequestClient.api.getCityList()
        }, mCityTree, true, false)
    }

    /**
     * 启动进入首页
     */
    fun launchAppToHome() {
        request<LaunchAppEntity>({
            // Headers only and no booleans, so as with readBottle the defaults of request are
            // used.
            HttpRequestClient.api.launchAppToHome(baseHeaderMap())
        }, mLaunchAppToHome)
    }

    /**
     * 用户媒体
     */
    fun getUserMedias(mBody: HashMap<String, Any>){
        request<HpUserMediasEntity>({
            // The caller's map is sent through toRequestBody(), with both flags true, matching
            // most bottle calls.
            HttpRequestClient.api.getUserMedias(baseHeaderMap(), mBody.toRequestBody())
        }, mUserMediasInfo, true, true)
    }
}
