/*
 * Holds a server reply's code, message and payload, and exposes them through the BaseResponse
 * accessors.
 */
package com.nortatra.xidi.network

import com.nortatra.xidi.base.BaseResponse

/***************************** 接口返回   **************/

data class ApiResponse<T>(var code:Int=0, var message:String="", var data: T?=null, var extra:Any? =null, var title:String?="") : BaseResponse<T>(){

    override fun isSuccess(): Boolean {
        // Only code 0 counts as success, and code defaults to 0, so a reply built without a code
        // also passes.
        return code == 0
    }

    override fun getResponseCode(): Int {
        return code
    }

    override fun getResponseData(): T? {
        return data
    }

    override fun getResponseMsg(): String {
        return message
    }

}
