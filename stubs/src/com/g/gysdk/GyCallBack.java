// Stand-in for GeYan one-key login's GyCallBack (com.g.gysdk).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
