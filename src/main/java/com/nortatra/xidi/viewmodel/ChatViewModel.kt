/*
 * Wraps chat-screen calls to a remote API: each public method puts one call on
 * HttpRequestClient.api, built from baseHeaderMap() and the caller's HashMap body, into a lambda
 * and hands it to request with the MutableLiveData field that matches that call's response type.
 * The methods return nothing, so callers observe these fields. getContent also feeds a second
 * LiveData with the submitted text.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.entity.userInfo.UserChatListDetailsEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

class ChatViewModel : BaseViewModel() {

    /**
     *获取基本信息
     */
    val mUserChatListDetails = MutableLiveData<ApiResponse<UserChatListDetailsEntity>>()
    /**
     * The optional extra goes to request unchanged, with showLoading set to false.
     */
    fun getUserVipDetailsByImUid(mBody: HashMap<String, Any>, extra: Any? = null) {
        request(
            { HttpRequestClient.api.getUserVipDetailsByImUid(baseHeaderMap(), mBody.toRequestBody()) },
            mUserChatListDetails, showLoading = false, extra = extra
        )
    }

    /**
     *获取基本信息
     */
    val mOtherUserInfo: MutableLiveData<ApiResponse<OtherUserInfoEntity>> = MutableLiveData()
    fun getOtherUserInfo(
        mBody: HashMap<String, Any>
    ) {
        request(
            { HttpRequestClient.api.getOtherUserInfo(baseHeaderMap(), mBody.toRequestBody()) },
            mOtherUserInfo
        )
    }

    /**
     * 关注
     */
    var mUserFollow: MutableLiveData<ApiResponse<String>> = MutableLiveData()
    fun userFollow(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.userFollow(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mUserFollow, showLoading = false)

    }

    /**
     * 是否拉黑
     */
    val mSetBlackList: MutableLiveData<ApiResponse<String>> = MutableLiveData()
    fun setBlackList(
        mBody: HashMap<String, Any>
    ) {
        // The two trailing flags are passed by position as true, true, and checkBlackList passes
        // the same pair.
        request({
            HttpRequestClient.api.setBlackList(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mSetBlackList, true, true)

    }
    /**
     *检查拉黑状态
     */
    val mCheckBlackList = MutableLiveData<ApiResponse<Int>>()
    fun checkBlackList(
        mBody: HashMap<String, Any>
    ) {
        request({
            HttpRequestClient.api.checkBlackList(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mCheckBlackList, true, true)
    }
    /**
     * 提交内容，成功后发布该内容
     */
    val mChatGetContentLiveData = MutableLiveData<ApiResponse<String>>()
    val mChatSendContentLiveData  = MutableLiveData<String>()
    fun getContent(mBody: HashMap<String, Any>,content :String)  //输入的文字

    {
        request(
            {
                // The map is passed as it is, not through toRequestBody as in the other calls.
                val response = HttpRequestClient.api.getContent(baseHeaderMap(), mBody)
                // The typed text is posted only when isSuccess() holds. The response is still
                // returned, so mChatGetContentLiveData receives it either way.
                if (response.isSuccess()){
                    mChatSendContentLiveData.postValue(content)
                }
                response
           },
            mChatGetContentLiveData, true, true
        )
    }


}
