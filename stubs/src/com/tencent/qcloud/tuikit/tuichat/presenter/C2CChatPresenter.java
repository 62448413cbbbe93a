// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import android.util.Log;

import com.tencent.imsdk.v2.InProcessIMService;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of one one-to-one chat (history from the IM stand-in, then what is sent and received), marking it read while open.
 */
public class C2CChatPresenter {
    private static final String TAG = "C2CChatPresenter";
    private static final String MODULE = "TUIChat";

    /** What shows the list. */
    public interface MessageListView {
        void onMessagesChanged(List<TUIMessageBean> messages);
    }

    private String chatId;
    private MessageListView listView;
    private final List<TUIMessageBean> messages = new ArrayList<>();
    private final C2CChatEventListener receiver = new C2CChatEventListener() {
        @Override
        public void onRecvNewMessage(TUIMessageBean message) {
            if (chatId != null && chatId.equals(message.getV2TIMMessage().getUserID())) {
                messages.add(message);
                notifyView();
                markRead();
            }
        }
    };

    public C2CChatPresenter() {
    }

    /** The peer's IM user id. */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setMessageListView(MessageListView listView) {
        this.listView = listView;
        notifyView();
    }

    public List<TUIMessageBean> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Loads the whole history, then follows new messages of this chat. */
    public void loadMessages() {
        TUIChatService.getInstance().addC2CChatEventListener(receiver);
        // This stub fetches the whole history in one call with Integer.MAX_VALUE as the count,
        // whereas TUIKit loads history in pages as the list scrolls.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatId, Integer.MAX_VALUE, null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> newestFirst) {
                        messages.clear();
                        for (int i = newestFirst.size() - 1; i >= 0; i--) {
                            messages.add(ChatMessageBuilder.buildMessage(newestFirst.get(i)));
                        }
                        notifyView();
                        markRead();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "loadMessages failed: " + code + " " + desc);
                    }
                });
    }

    /** Stops following new messages. */
    public void destroyPresenter() {
        TUIChatService.getInstance().removeC2CChatEventListener(receiver);
    }

    /** Sends to the chat's peer; the message joins the list once the IM accepts it. Errors reach callBack.onError(module, code, msg). */
    public void sendMessage(final TUIMessageBean message, boolean retry, final IUIKitCallback<TUIMessageBean> callBack) {
        if (message == null) {
            if (callBack != null) {
                callBack.onError(MODULE, InProcessIMService.ERR_INVALID_PARAMETERS, "message is null");
            }
            return;
        }
        V2TIMManager.getMessageManager().sendMessage(message.getV2TIMMessage(), chatId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
                if (!messages.contains(message)) {
                    messages.add(message);
                }
                notifyView();
                if (callBack != null) {
                    callBack.onSuccess(message);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(MODULE, code, desc);
                }
            }
        });
    }

    private void markRead() {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(chatId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "markC2CMessageAsRead failed: " + code + " " + desc);
            }
        });
    }

    private void notifyView() {
        if (listView != null) {
            listView.onMessagesChanged(new ArrayList<>(messages));
        }
    }
}
