/*
 * Fetches a user's friend, fan or following list and sends follow or unfollow requests, each
 * through the shared request helper. Every call builds headers with baseHeaderMap, turns the
 * caller's map into a body with toRequestBody, and hands that API call plus a target LiveData to
 * request, for screens to observe. The list calls pass the flags false, true, while the follow
 * calls pass true, false.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.BaseListEntity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import com.nortatra.xidi.ui.activity.user.HpFollowAndFansActivity
import java.util.HashMap

class HpFollowAndFansViewModel : BaseViewModel() {
    val mUserList = MutableLiveData<ApiResponse<BaseListEntity<OtherUserInfoEntity>>>()
    var mUserFollow: MutableLiveData<ApiResponse<String>> = MutableLiveData()
    /**
     * Follow and unfollow results go to separate LiveData, so an observer can tell which action a
     * response answers.
     */
    var mUserFollowCancel: MutableLiveData<ApiResponse<String>> = MutableLiveData()


    /**
     * All three list types publish into mUserList, so observers see whichever response arrives
     * last, whatever type they asked for.
     */
    fun getUserList(type:Int,mBody: HashMap<String, Any>) {
        // Only TYPE_FRIEND and TYPE_FANS are matched; any other type value falls through to
        // getMeFollowList.
        if (type == HpFollowAndFansActivity.TYPE_FRIEND) {
            request({
                HttpRequestClient.api.getFriendsList(baseHeaderMap(), mBody.toRequestBody())
            }, mUserList, false, true)
        } else if (type== HpFollowAndFansActivity.TYPE_FANS) {
            request({
                HttpRequestClient.api.getFollowMeList(baseHeaderMap(), mBody.toRequestBody())
            }, mUserList, false, true)
        } else {
            request({
                HttpRequestClient.api.getMeFollowList(baseHeaderMap(), mBody.toRequestBody())
            }, mUserList, false, true)
        }
    }

    fun userFollow(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.userFollow(baseHeaderMap(), mBody.toRequestBody()) }, mUserFollow, true, false)
    }

    fun userFollowCancel(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.userFollowDelete(baseHeaderMap(), mBody.toRequestBody()) }, mUserFollowCancel, true, false)
    }

}
