// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.ui.view.input.inputmore.InputMoreFragment (a plain holder here).
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.net.Uri;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

/**
 * Its mCallback takes the picked or captured image Uri and sends it as an image message.
 */
public class InputMoreFragment {
    public IUIKitCallback<Object> mCallback;

    InputMoreFragment(final InputView inputView) {
        mCallback = new IUIKitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof Uri)) {
                    return;
                }
                TUIMessageBean message = ChatMessageBuilder.buildImageMessage((Uri) data);
                if (message == null) {
                    ToastUtil.toastShortMessage("图片读取失败");
                } else if (inputView.getChatView() != null) {
                    inputView.getChatView().sendMessage(message, false);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage(errMsg);
            }
        };
    }
}
