/*
 * Holder for a pass-through message's text, null until set.
 */
package com.nortatra.xidi.push.bean;

/**
 * 透传消息内容
 */
public class MessageDataBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
