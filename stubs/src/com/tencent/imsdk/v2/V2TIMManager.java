// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMManager.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One "device" of the in-process IM (InProcessIMService).
 * getInstance() is this app's device; newDevice() gives another phone in the same JVM. Callbacks and listeners run on the main thread.
 */
public class V2TIMManager {
    private static V2TIMManager sInstance;

    boolean initialized;
    String loginUser;
    String loginSig;
    final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    private final V2TIMMessageManager messageManager = new V2TIMMessageManager(this);
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager(this);
    private final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager(this);

    V2TIMManager() {
        InProcessIMService.register(this);
    }

    public static synchronized V2TIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new V2TIMManager();
        }
        return sInstance;
    }

    /** Another device (phone) on the same in-process IM service, for a second user or a second login of the same user. */
    public static V2TIMManager newDevice() {
        return new V2TIMManager();
    }

    public static V2TIMMessageManager getMessageManager() {
        return getInstance().messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return getInstance().conversationManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return getInstance().offlinePushManager;
    }

    public V2TIMMessageManager getDeviceMessageManager() {
        return messageManager;
    }

    public V2TIMConversationManager getDeviceConversationManager() {
        return conversationManager;
    }

    public V2TIMOfflinePushManager getDeviceOfflinePushManager() {
        return offlinePushManager;
    }

    /** Starts the SDK on this device; the listener (if any) is added as with addIMSDKListener. */
    public boolean initSDK(Context context, V2TIMSDKListener listener) {
        // The context is ignored here and initSDK always returns true, while the real SDK needs
        // the context and can return false when it fails to start.
        initialized = true;
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            failAny(callback, InProcessIMService.ERR_SDK_NOT_INITIALIZED, "sdk not init");
            return;
        }
        if (userID == null || userID.isEmpty()) {
            failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        if (userSig == null || userSig.isEmpty()) {
            failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "userSig is empty");
            return;
        }
        // Any non-empty sig is accepted unless InProcessIMService reports it expired, while the
        // real SDK checks the sig with Tencent's servers and fails the login on a bad one.
        int code = InProcessIMService.login(this, userID, userSig);
        if (code == InProcessIMService.ERR_USER_SIG_EXPIRED) {
            failAny(callback, code, "userSig expired");
        } else {
            succeed(callback);
        }
    }

    public void logout(V2TIMCallback callback) {
        InProcessIMService.logout(this);
        succeed(callback);
    }

    /** The logged-in user id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Changes the logged-in user's own profile (nickname, face url); all the user's devices get onSelfInfoUpdated. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (checkLogin(callback) == null) {
            return;
        }
        if (info == null) {
            failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "info is null");
            return;
        }
        InProcessIMService.setSelfInfo(loginUser, info);
        succeed(callback);
    }

    // ---- internal ----

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The login user, or null after failing the callback with the reason. */
    String checkLogin(Object callback) {
        if (!initialized) {
            failAny(callback, InProcessIMService.ERR_SDK_NOT_INITIALIZED, "sdk not init");
            return null;
        }
        if (loginUser == null) {
            failAny(callback, InProcessIMService.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        return loginUser;
    }

    void succeed(final V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    <T> void succeed(final V2TIMValueCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    void failAny(final Object callback, final int code, final String desc) {
        if (callback instanceof V2TIMCallback) {
            post(() -> ((V2TIMCallback) callback).onError(code, desc));
        } else if (callback instanceof V2TIMValueCallback) {
            post(() -> ((V2TIMValueCallback<?>) callback).onError(code, desc));
        }
    }

    void dispatchKickedOffline() {
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onKickedOffline();
            }
        });
    }

    void dispatchUserSigExpired() {
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onUserSigExpired();
            }
        });
    }

    void dispatchSelfInfoUpdated(final V2TIMUserFullInfo info) {
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onSelfInfoUpdated(info);
            }
        });
    }

    void dispatchNewMessage(final V2TIMMessage message) {
        post(() -> {
            for (V2TIMAdvancedMsgListener l : msgListeners) {
                l.onRecvNewMessage(message);
            }
        });
    }

    void dispatchConversation(final V2TIMConversation conversation, final boolean isNew) {
        final List<V2TIMConversation> list = java.util.Collections.singletonList(conversation);
        post(() -> {
            for (V2TIMConversationListener l : conversationListeners) {
                if (isNew) {
                    l.onNewConversation(list);
                } else {
                    l.onConversationChanged(list);
                }
            }
        });
    }
}
