// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMCallback (served by the in-process IM of InProcessIMService).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
