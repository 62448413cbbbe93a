/*
 * Wraps each user-profile network call in the shared request helper and posts its ApiResponse to
 * one LiveData field per operation, which screens observe for results. Most calls send the
 * baseHeaderMap headers plus a body built from basePostBody or from a map the caller passes in.
 * getOSSAuth differs: it awaits its call inside the block and attaches local upload details to the
 * result before it is posted.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData

import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.CityTreeEntity
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.entity.userInfo.UpdateUserInfoResult
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.MyVipCardEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

import java.util.HashMap

class UserInfoViewModel : BaseViewModel() {

    val mUserInfo: MutableLiveData<ApiResponse<UserInfoEntity>> = MutableLiveData()
    val mOSSAuth: MutableLiveData<ApiResponse<OSSAuthEntity>> = MutableLiveData()
    val mUpdateUserInfo: MutableLiveData<ApiResponse<UpdateUserInfoResult>> = MutableLiveData()
    val mUpdateAppPassword: MutableLiveData<ApiResponse<String>> = MutableLiveData()
    val mMyVipCard: MutableLiveData<ApiResponse<MyVipCardEntity>> = MutableLiveData()
    val mCityTree: MutableLiveData<ApiResponse<CityTreeEntity>> = MutableLiveData()
    val mReportUser: MutableLiveData<ApiResponse<String>> = MutableLiveData()
    /**
     * Although named for bottles, this field is the target of sendImage's media update call.
     */
    val mSendBottle: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
    val mUserMediasInfo: MutableLiveData<ApiResponse<HpUserMediasEntity>> = MutableLiveData()
    val mUserHideState: MutableLiveData<ApiResponse<Head>> = MutableLiveData()
    val mStealthViewMode: MutableLiveData<ApiResponse<String>> = MutableLiveData()

    /**
     * Passes showLoading as both trailing flags of request, so calling with false turns both off
     * together.
     */
    fun getUserInfo(showLoading: Boolean = true) = request({
        HttpRequestClient.api.getUserInfo(baseHeaderMap(), basePostBody().toRequestBody())
    }, mUserInfo, showLoading, showLoading)

    /**
     * Passes no flags, so request's own defaults apply.
     */
    fun getMyVipCard() = request({
        HttpRequestClient.api.getMyVipCard(baseHeaderMap(), basePostBody().toRequestBody())
    }, mMyVipCard)

    /**
     * Unlike its neighbours this method returns Unit rather than the request result, and posts its
     * outcome to mSendBottle.
     */
    fun sendImage(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.sendUpdateMedia(baseHeaderMap(), mBody.toRequestBody())
        }, mSendBottle, true, true)
    }

    /**
     * uploadFileName and localFilePath are not sent to the server; they are copied onto the
     * returned data so the observer of mOSSAuth knows which local file the credentials belong to.
     * If data is null, both values are dropped and the response is posted unchanged.
     */
    fun getOSSAuth(uploadFileName: String, localFilePath: String, showLoading: Boolean = true, cancelable: Boolean = true) = request({
        HttpRequestClient.api.getOSSAuthAsync().await().apply {
            data?.uploadFileName = uploadFileName
            data?.localFilePath = localFilePath
        }
    }, mOSSAuth, showLoading, cancelable)

    fun updateUserInfo(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.updateUserInfo(baseHeaderMap(), mBody.toRequestBody())
    }, mUpdateUserInfo, true, true)

    /**
     * Sends neither headers nor a body, and passes false as the final flag.
     */
    fun getCityList() = request({
        HttpRequestClient.api.getCityList()
    }, mCityTree, true, false)

    fun updateAppPassword(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.updateAppPassword(baseHeaderMap(), mBody.toRequestBody())
    }, mUpdateAppPassword, true, true)

    fun reportUser(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.reportUser(baseHeaderMap(), mBody.toRequestBody())
    }, mReportUser, true, false)

    fun getUserMedias(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.getUserMedias(baseHeaderMap(), mBody.toRequestBody())
    }, mUserMediasInfo, true, true)

    /**
     * Only one flag, false, is given, so the fourth argument falls back to request's default.
     */
    fun getHideState(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.getHideState(baseHeaderMap())
    }, mUserHideState, false)

    fun setStealth(mBody: HashMap<String, Any>) = request({
        HttpRequestClient.api.setStealth(baseHeaderMap(), mBody.toRequestBody())
    }, mStealthViewMode, true, true)

}
