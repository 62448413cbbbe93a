/*
 * Keeps one LiveData per account or chat request, plus a method for each that hands a lambda
 * wrapping the API call and its target LiveData to the shared request helper. Callers observe a
 * field, then call the matching method to start that request.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData

import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.ChatNextMessageEntity
import com.nortatra.xidi.entity.LaunchAppEntity
import com.nortatra.xidi.entity.OtherAccountInfoEntity
import com.nortatra.xidi.entity.SwitchCloneAccountEntity
import com.nortatra.xidi.entity.SwitchMainAccountEntity
import com.nortatra.xidi.entity.UserTokenEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

/**
 * Every method here follows the same pattern, differing only in the headers, body and helper flags
 * passed.
 */
class SwitchAccountViewModel : BaseViewModel() {

    //切换到分身账号
    val mChangeToCloneAccount = MutableLiveData<ApiResponse<SwitchCloneAccountEntity>>()

    //切换回主账号
    val mBackToMainAccount = MutableLiveData<ApiResponse<SwitchMainAccountEntity>>()

    //获取其他用户的账号信息
    val mOtherAccountInfo = MutableLiveData<ApiResponse<OtherAccountInfoEntity>>()

    //获取下条消息的消息条件
    val mChatNextMessageConfig = MutableLiveData<ApiResponse<ChatNextMessageEntity>>()

    //获取下条消息的内容
    val mChatNextMessage = MutableLiveData<ApiResponse<String>>()

    //验证码登录
    val mLogin = MutableLiveData<ApiResponse<UserTokenEntity>>()

    //登录成功直接跳首页
    val mLaunchAppToHome = MutableLiveData<ApiResponse<LaunchAppEntity>>()

    //验证码登录
    fun loginByCode(mBody: HashMap<String, Any>) {
        // This is the only call made without baseHeaderMap; it shows the loading indicator but
        // passes false for the error toast.
        request({ HttpRequestClient.getApi().loginByCode(mBody.toRequestBody()) }, mLogin, isShowLoading = true, isNeedShowErrorToast = false)
    }

    //切换回主账号
    fun backToMainAccount() {
        // Takes no body, so only the header map is sent.
        request({ HttpRequestClient.getApi().backToMainAccount(baseHeaderMap()) }, mBackToMainAccount, isShowLoading = true, isNeedShowErrorToast = true)
    }

    //切换到分身账号
    fun changeToCloneAccount() {
        request({ HttpRequestClient.getApi().changeToCloneAccount(baseHeaderMap()) }, mChangeToCloneAccount, isShowLoading = true, isNeedShowErrorToast = true)
    }

    //获取其他用户的账号信息
    fun getOtherAccountInfo(mBody: HashMap<String, Any>) {
        // No flags are passed, so the helper's defaults for loading and error toast apply;
        // getChatNextMessageConfig and launchAppToHome do the same.
        request({ HttpRequestClient.getApi().getOtherAccountInfo(baseHeaderMap(),mBody.toRequestBody()) }, mOtherAccountInfo)
    }

    //获取下条消息的消息条件
    fun getChatNextMessageConfig() {
        request({ HttpRequestClient.getApi().getChatNextMessageConfig(baseHeaderMap()) }, mChatNextMessageConfig)
    }

    //获取下条消息的内容
    fun getChatNextMessage(mBody: HashMap<String, Any>) {
        // The body map goes through toRequestBody and is sent with the header map; the result is a
        // plain String, not an entity.
        request({ HttpRequestClient.getApi().getChatNextMessage(baseHeaderMap(),mBody.toRequestBody()) }, mChatNextMessage, isShowLoading = true, isNeedShowErrorToast = true)
    }

    //登录成功直接跳首页
    fun launchAppToHome() {
        request({ HttpRequestClient.getApi().launchAppToHome(baseHeaderMap()) }, mLaunchAppToHome)
    }
}
