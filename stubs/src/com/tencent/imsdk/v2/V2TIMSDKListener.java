// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMSDKListener: the in-process IM calls these on the main thread.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    /** Another device logged in with the same user id; this device is logged out. */
    public void onKickedOffline() {
    }

    /** The user sig this device logged in with was expired; this device is logged out. */
    public void onUserSigExpired() {
    }

    /** The logged-in user's own profile was changed (by any of the user's devices). */
    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    }
}
