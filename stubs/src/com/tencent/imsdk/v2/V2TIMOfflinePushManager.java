// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMOfflinePushManager.
package com.tencent.imsdk.v2;

/**
 * Stores the logged-in user's vendor push config in the in-process IM (read back with
 * InProcessIMService.getOfflinePushConfig); nothing is pushed.
 */
public class V2TIMOfflinePushManager {
    private final V2TIMManager device;

    V2TIMOfflinePushManager(V2TIMManager device) {
        this.device = device;
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        String me = device.checkLogin(callback);
        if (me == null) {
            return;
        }
        if (config == null || config.getToken() == null || config.getToken().isEmpty()) {
            device.failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "invalid offline push config");
            return;
        }
        InProcessIMService.setPushConfig(me, config);
        device.succeed(callback);
    }
}
