// Stand-in for TUIKit's com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback.
package com.tencent.qcloud.tuicore.component.interfaces;

/**
 * With the app's modified-kit additions onSendContent / onSendLocation / onSendVip (the chat input's send button and
 * "more" actions call them).
 */
public abstract class IUIKitCallback<T> {
    public void onSuccess(T data) {
    }

    public void onProgress(Object data) {
    }

    public void onError(String module, int errCode, String errMsg) {
    }

    public void onError(int errCode, String errMsg, T data) {
    }

    /** The input's send button was pressed with this text; the text is sent when InputView.sendContent() is called. */
    public void onSendContent(String content) {
    }

    public void onSendLocation() {
    }

    public void onSendVip() {
    }
}
