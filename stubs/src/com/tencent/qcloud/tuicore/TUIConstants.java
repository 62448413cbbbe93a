// Stand-in for TUIKit's com.tencent.qcloud.tuicore.TUIConstants (the app's modified kit): keys shared by the app and the kit.
package com.tencent.qcloud.tuicore;

public final class TUIConstants {
    private TUIConstants() {
    }

    public static final class TUIConversation {
        private TUIConversation() {
        }

        /** Intent extra holding a TxChatFriendBean (the chat a notification opens). */
        public static final String CHAT_MESSAGE_BEAN = "chatMessageBean";
        /** LiveEventBus channel carrying each received TUIMessageBean. */
        public static final String CHAT_MESSAGE_RECIVE = "chatMessageRecive";
    }
}
