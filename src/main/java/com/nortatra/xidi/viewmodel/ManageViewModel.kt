/*
 * Sends account and image management requests: each method turns its map body into a request body
 * with toRequestBody, adds the baseHeaderMap headers and hands the API call to request along with
 * postManageLiveData. All five methods write to that one LiveData, so an observer sees only the
 * latest result and must remember which call it made to read it.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import java.util.HashMap

class ManageViewModel : BaseViewModel() {

    // Shared result of all manage operations
    val postManageLiveData: MutableLiveData<ApiResponse<Any>> = MutableLiveData()

    /**
     * The two trailing flags are true here and in every method of this class, while MsgViewModel
     * passes false as the last one.
     */
    fun setFh(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.banAccount(baseHeaderMap(), mBody.toRequestBody()) }, postManageLiveData, true, true)
    }

    fun setWg(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.modifyAccountInfo(baseHeaderMap(), mBody.toRequestBody()) }, postManageLiveData, true, true)
    }

    fun setType(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.tagAccountType(baseHeaderMap(), mBody.toRequestBody()) }, postManageLiveData, true, true)
    }

    fun setTop(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.postImgTop(baseHeaderMap(), mBody.toRequestBody()) }, postManageLiveData, true, true)
    }

    fun setDel(mBody: HashMap<String, Any>) {
        request({ HttpRequestClient.api.postImgDelete(baseHeaderMap(), mBody.toRequestBody()) }, postManageLiveData, true, true)
    }


}
