/*
 * Fetches notice messages and sends follow requests: each method turns its map body into a request
 * body, adds the baseHeaderMap headers and hands the call to request, which feeds that method's
 * own LiveData.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.NoticeMultiEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import java.util.HashMap

class MsgViewModel : BaseViewModel() {

    val mNoticeMsg: MutableLiveData<ApiResponse<List<NoticeMultiEntity>>> = MutableLiveData()
    /**
     * Kept apart from mNoticeMsg so follow results and notice lists reach observers through
     * different LiveData.
     */
    val mUserFollow: MutableLiveData<ApiResponse<String>> = MutableLiveData()


    fun getNoticeMsg(
        mBody: HashMap<String, Any>
    ) {
        request({ HttpRequestClient.api.getNoticeMsg(baseHeaderMap(), mBody.toRequestBody()) }, mNoticeMsg, true, false)
    }


    fun userFollow(
        mBody: HashMap<String, Any>
    ) {
        request({ HttpRequestClient.api.userFollow(baseHeaderMap(), mBody.toRequestBody()) }, mUserFollow, true, false)
    }

}
