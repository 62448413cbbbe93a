/*
 * Backs the settings screen by wrapping account, feedback, block list, password, stealth, config
 * and update calls to HttpRequestClient.api. Each public function builds a lambda around one API
 * call and hands it, with a matching MutableLiveData field and one or two boolean flags, to the
 * shared request helper. The screen reads each outcome from the field paired with the call it
 * made. The calls share no state and can run in any order.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData

import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.AppCheckUpdateEntity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.entity.BlackListEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

class SettingViewModel : BaseViewModel() {

    /**
     * The payload type here is a nullable String, unlike the other String results, so observers of
     * the account deletion must handle a null body.
     */
    val mDeleteAccount = MutableLiveData<ApiResponse<String?>>()
    /**
     * The map is turned into a request body by toRequestBody, and baseHeaderMap supplies the
     * headers.
     */
    fun modifyPhone(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.modifyPhone(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mModifyPhone, true)
    }
    val mModifyPhone = MutableLiveData<ApiResponse<String>>()

    /**
     * Unlike modifyPhone, this call sends only the body and no baseHeaderMap headers.
     */
    fun sendSMS(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.sendSMS(
                mBody.toRequestBody()
            )
        }, mSendSms, true)
    }
    val mSendSms = MutableLiveData<ApiResponse<String>>()


    /**
     * This call sends headers and no body. Its fourth flag is false, while the feedback, block
     * list, password and stealth calls pass true.
     */
    fun deleteAccount() {
        request({
            HttpRequestClient.api.deleteAccount(
                baseHeaderMap(),
            )
        }, mDeleteAccount, true, false)
    }

    /**
     * This call takes no headers or body, and the third flag is false, as it is for checkAppUpdate
     * and getHideState.
     */
    fun getAppConfigs() {
        request({
            HttpRequestClient.api.getAppConfigs()
        }, mAppConfigs, false)
    }
    val mAppConfigs = MutableLiveData<ApiResponse<AppConfigsEntity>>()

    fun feedbackSuggestion(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.feedbackSuggestion(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mFeedbackSuggestion, true, true)
    }
    val mFeedbackSuggestion = MutableLiveData<ApiResponse<String>>()


    /////////////////////////////////////////////////////////////////
    //block user list part
    /////////////////////////////////////////////////////////////////

    fun getBlackList(mBody: HashMap<String, Any>) {
        // The caller's map is sent as the body, and the reply arrives in mBlackList as a
        // BlackListEntity.
        request({
            HttpRequestClient.api.getUserBlackList(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mBlackList, true, true)
    }
    val mBlackList = MutableLiveData<ApiResponse<BlackListEntity>>()

    fun setBlackList(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.setBlackList(
                baseHeaderMap(), mBody.toRequestBody()
            )
        }, mSetBlackList, true, true)
    }
    val mSetBlackList = MutableLiveData<ApiResponse<String>>()

    /////////////////////////////////////////////////////////////////
    //end
    /////////////////////////////////////////////////////////////////
    fun updateAppPassword(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.updateAppPassword(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mUpdateAppPassword, true, true)
    }
    val mUpdateAppPassword = MutableLiveData<ApiResponse<String>>()

    /**
     * The result goes to mStealthViewMode, a field whose name differs from this function's.
     */
    fun setStealth(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.setStealth(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mStealthViewMode, true, true)
    }
    val mStealthViewMode = MutableLiveData<ApiResponse<String>>()


    /**
     * Only the serialized map is sent here, with no baseHeaderMap headers.
     */
    fun checkAppUpdate(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.checkAppUpdate(mBody.toRequestBody())
        }, mAppCheckUpdate, false)
    }
    val mAppCheckUpdate = MutableLiveData<ApiResponse<AppCheckUpdateEntity>>()

    fun getHideState(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getHideState(baseHeaderMap())
        }, mUserHideState, false)
    }
    val mUserHideState = MutableLiveData<ApiResponse<Head>>()
}
