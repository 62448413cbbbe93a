package com.nortatra.xidi.push.huawei.agent.common.handler;

/**
 * [agent API]
 * This interface is used as the callback when the connect interface is called.
 *
 */
public interface ConnectHandler {
    /**
     * Returns the result of the invoking of the connect interface.
     *
     * @param rst Result code of the connect interface.
     */
    void onConnect(int rst);

}
