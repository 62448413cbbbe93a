// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.TUIChatService.
package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every one-to-one message the IM stand-in delivers to this app's device, as a TUIMessageBean, to the
 * C2CChatEventListeners; also holds the chat config.
 */
public class TUIChatService {
    private static final TUIChatService sInstance = new TUIChatService();

    private final List<C2CChatEventListener> c2cListeners = new CopyOnWriteArrayList<>();
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            TUIMessageBean bean = ChatMessageBuilder.buildMessage(msg);
            for (C2CChatEventListener l : c2cListeners) {
                l.onRecvNewMessage(bean);
            }
        }
    };

    public static TUIChatService getInstance() {
        return sInstance;
    }

    public static TUIChatConfigs getChatConfig() {
        return TUIChatConfigs.getConfigs();
    }

    public void addC2CChatEventListener(C2CChatEventListener listener) {
        // Idempotent per device: adding the listener again changes nothing.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        if (listener != null && !c2cListeners.contains(listener)) {
            c2cListeners.add(listener);
        }
    }

    public void removeC2CChatEventListener(C2CChatEventListener listener) {
        c2cListeners.remove(listener);
    }
}
