/*
 * Loads invite data and submits an invite code. Each call passes a header map, the caller's map as
 * a request body and its own LiveData to the shared request helper, with both flags true.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.InviteDateEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import java.util.HashMap

class InviteViewModel : BaseViewModel() {
    val mInviteData = MutableLiveData<ApiResponse<InviteDateEntity>>()
    val mInputInviteCode = MutableLiveData<ApiResponse<String>>()


    fun getInviteData(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getInviteData(baseHeaderMap(), mBody.toRequestBody())
        }, mInviteData,true,true)
    }

    /**
     * 填写邀请码
     */
    fun setInviteCode(mBody: HashMap<String, Any>) {
        // The response lands in mInputInviteCode, not mInviteData, so the submit result doesn't
        // replace the loaded invite data.
        request({
            HttpRequestClient.api.setInviteCodeData(baseHeaderMap(), mBody.toRequestBody())
        },mInputInviteCode,true,true)
    }

}
