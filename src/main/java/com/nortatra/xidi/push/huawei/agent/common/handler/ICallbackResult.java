package com.nortatra.xidi.push.huawei.agent.common.handler;

/**
 * Callback interface definition.
 *
 * @param <R> Return type of the callback method.
 *
 */
public interface ICallbackResult<R> {
    /**
     * A common callback method with dual outputs of result code and result variables.
     *
     * @param resultCode Return value of the interface called.
     * @param resultObj  Output of the interface called.
     */
    void onResult(int resultCode, R resultObj);
}
