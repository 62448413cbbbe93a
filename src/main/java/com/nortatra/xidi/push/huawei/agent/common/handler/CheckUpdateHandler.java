package com.nortatra.xidi.push.huawei.agent.common.handler;

/**
 * [agent API]
 * This interface is used as the callback when the check update interface is called.
 *
 */
public interface CheckUpdateHandler extends ICallbackCode {

}
