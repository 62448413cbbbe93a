/*
 * Exposes the app's login, account and startup HTTP calls as ViewModel methods. Each method builds
 * headers or a request body, then hands the extension request a suspend block that calls
 * HttpRequestClient.api, plus the MutableLiveData field typed for that call's ApiResponse. The two
 * login methods share mLogin, and refreshToken also saves the new token through UserInfoManger.
 * bindDevice and agreeProtocol pass null instead of a field, so no LiveData here carries their
 * results.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.AppCheckUpdateEntity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.entity.LaunchAppEntity
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.entity.UserTokenEntity
import com.nortatra.xidi.entity.userInfo.UpdateUserInfoResult
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.manger.DeviceIdsManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

class LoginViewModel : BaseViewModel() {

    val mOSSAuth: MutableLiveData<ApiResponse<OSSAuthEntity>> = MutableLiveData()
    val mLogin: MutableLiveData<ApiResponse<UserTokenEntity?>> = MutableLiveData()
    val mRefreshToken: MutableLiveData<ApiResponse<UserTokenEntity?>> = MutableLiveData()
    val mLaunchAppToHome: MutableLiveData<ApiResponse<LaunchAppEntity?>> = MutableLiveData()
    val mLogout: MutableLiveData<ApiResponse<String?>> = MutableLiveData()
    val mSendSms: MutableLiveData<ApiResponse<String?>> = MutableLiveData()
    val mUpdateUser: MutableLiveData<ApiResponse<UpdateUserInfoResult>> = MutableLiveData()
    val mAppCheckUpdate: MutableLiveData<ApiResponse<AppCheckUpdateEntity?>> = MutableLiveData()
    val mAppConfigs: MutableLiveData<ApiResponse<AppConfigsEntity?>> = MutableLiveData()

    fun getOSSAuth(uploadFileName: String, localFilePath: String, showLoading: Boolean = true, cancelable: Boolean = true) {
        request({
            val response = HttpRequestClient.api.getOSSAuthAsync().await()
            // The caller's file name and local path are attached to the returned data, so whoever
            // observes mOSSAuth gets the upload target together with the credentials; if data is
            // null, both values are dropped.
            response.data?.uploadFileName = uploadFileName
            response.data?.localFilePath = localFilePath
            response
        }, mOSSAuth, showLoading, cancelable)
    }

    /**
     * Writes to the same mLogin as loginByCode, so one observer handles either login path and
     * cannot tell which one produced a result.
     */
    fun loginByGY(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.loginByGY(mBody.toRequestBody())
        }, mLogin, true, false)
    }

    fun loginByCode(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.loginByCode(mBody.toRequestBody())
        }, mLogin, true, false)
    }

    fun bindDevice() {
        val oaid = DeviceIdsManger.instance.oaid
        // A null, empty or whitespace-only oaid ends the call before any request is made.
        if (oaid.isNullOrBlank()) return
        request({
            val mHeader = baseHeaderMap()
            val mBody = basePostBody().apply {
                put("oaid", DeviceIdsManger.instance.oaid!!)
                // sign runs last inside apply, after oaid has been put into the body, so it works
                // on the complete body.
                sign()
            }
            HttpRequestClient.api.bindDevice(mHeader, mBody.toRequestBody())
        }, null, true, false)
    }

    fun refreshToken() {
        request({
            // apply returns the response itself, so request still receives it unchanged; saving
            // the token is only a side effect that happens first.
            HttpRequestClient.api.refreshToken(baseHeaderMap()).apply {
                data?.apply {
                    UserInfoManger.instance.saveToken(this.token)
                }
            }
         }, mRefreshToken)
    }

    fun launchAppToHome() {
        request({
            HttpRequestClient.api.launchAppToHome(baseHeaderMap())
        }, mLaunchAppToHome)
    }

    fun logout() {
        request({
            HttpRequestClient.api.logout(baseHeaderMap())
        }, mLogout, true, false)
    }

    fun sendSMS(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.sendSMS(mBody.toRequestBody())
        }, mSendSms, true, true)
    }

    fun updateUserInfo(mBody: HashMap<String, Any>, mHeader: HashMap<String, String>? = null) {
        // A null or empty map falls back to baseHeaderMap; a non-empty caller map is used as it
        // is, not merged with the base headers.
        val mHeaderParams = if (mHeader.isNullOrEmpty()) baseHeaderMap() else mHeader
        request({
            HttpRequestClient.api.updateUserInfo(mHeaderParams, mBody.toRequestBody())
        }, mUpdateUser, true, true)
    }

    fun checkAppUpdate(mBody: HashMap<String, Any>) {
        request({
            // Passes false as the third argument, unlike the login calls, and leaves the fourth to
            // request's default.
            HttpRequestClient.api.checkAppUpdate(mBody.toRequestBody())
        }, mAppCheckUpdate, false)
    }

    fun getAppConfigs() {
        request({
            HttpRequestClient.api.getAppConfigs()
        }, mAppConfigs, false)
    }

    fun agreeProtocol(mBody: HashMap<String, Any>) {
        request({
            // The target is null, so the response is not published to any field of this class.
            HttpRequestClient.api.agreeProtocol(baseHeaderMap(), mBody.toRequestBody())
        }, null, false)
    }

}
