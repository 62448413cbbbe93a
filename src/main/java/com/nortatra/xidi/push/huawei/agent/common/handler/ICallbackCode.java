package com.nortatra.xidi.push.huawei.agent.common.handler;

/**
 * Callback interface definition.
 *
 */
public interface ICallbackCode {

    /**
     * A common callback method with a single output of result code.
     *
     * @param resultCode Return value of the interface called.
     */
    void onResult(int resultCode);
}
