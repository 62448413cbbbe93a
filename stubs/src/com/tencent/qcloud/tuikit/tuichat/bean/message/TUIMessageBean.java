// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * The kit's wrapper of one V2TIMMessage (used as is for text and custom messages; image, sound and video have subclasses).
 */
public class TUIMessageBean {
    private final V2TIMMessage v2TIMMessage;

    public TUIMessageBean(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getId() {
        return v2TIMMessage.getMsgID();
    }

    /** The sender's IM user id (set once the message is sent). */
    public String getSender() {
        return v2TIMMessage.getSender();
    }

    public boolean isSelf() {
        return v2TIMMessage.isSelf();
    }

    /** The V2TIMMessage element type: 1 text, 2 custom, 3 image, 4 sound. */
    public int getMsgType() {
        return v2TIMMessage.getElemType();
    }

    /** Seconds since the epoch. */
    public long getMessageTime() {
        return v2TIMMessage.getTimestamp();
    }

    /** The message as one line of text. */
    public String getExtra() {
        switch (v2TIMMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return v2TIMMessage.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                String description = v2TIMMessage.getCustomElem().getDescription();
                return description == null || description.isEmpty() ? "[自定义消息]" : description;
            default:
                return "";
        }
    }
}
