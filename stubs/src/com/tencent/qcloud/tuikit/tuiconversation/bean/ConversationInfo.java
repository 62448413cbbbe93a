// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * One row of the conversation list, made from the IM stand-in's V2TIMConversation (one-to-one only: getId() is the peer's IM user id).
 */
public class ConversationInfo {
    public static final int TYPE_COMMON = 1;

    private final String id;
    private final String conversationId;
    private final String title;
    private final String iconPath;
    private final boolean top;
    private final int unRead;
    private final V2TIMMessage lastMessage;
    private final DraftInfo draft;
    private final long orderKey;

    public ConversationInfo(V2TIMConversation conversation) {
        id = conversation.getUserID();
        conversationId = conversation.getConversationID();
        title = conversation.getShowName();
        iconPath = conversation.getFaceUrl();
        top = conversation.isPinned();
        unRead = conversation.getUnreadCount();
        lastMessage = conversation.getLastMessage();
        draft = conversation.getDraftText() == null ? null
                : new DraftInfo(conversation.getDraftText(), conversation.getDraftTimestamp());
        orderKey = conversation.getOrderKey();
    }

    public int getType() {
        return TYPE_COMMON;
    }

    public String getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public boolean isGroup() {
        return false;
    }

    /** Only for groups; always null here. */
    public String getGroupType() {
        return null;
    }

    public boolean isTop() {
        return top;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getUnRead() {
        return unRead;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    /** Seconds since the epoch of the last message, or 0. */
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getTimestamp();
    }

    /** Null without a draft. */
    public DraftInfo getDraft() {
        return draft;
    }

    public long getOrderKey() {
        return orderKey;
    }
}
