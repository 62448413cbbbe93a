/*
 * A push record whose type is fixed at construction. The attached pass-through message is null
 * until it is set, and it can be replaced later.
 */
package com.nortatra.xidi.push.bean;

/**
 * 一条推送数据：类型加透传消息
 */
public class PushDataBean {
    // 推送类型
    private final int type;
    private MessageDataBean throughMessage;

    public PushDataBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public MessageDataBean getThroughMessage() {
        return throughMessage;
    }

    public void setThroughMessage(MessageDataBean throughMessage) {
        this.throughMessage = throughMessage;
    }
}
