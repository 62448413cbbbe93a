/*
 * Callback for a location request: float coordinates on success, or an error message and code on
 * failure.
 */
package com.nortatra.xidi.utils;

public interface TxOnLocationListener {

    //定位成功时调用
    void onLocationSuccess(float latitude, float longitude);

    //返回定位失败时的信息和定位错误码
    void onLocationFail(String errorInfo, int errorCode);
}
