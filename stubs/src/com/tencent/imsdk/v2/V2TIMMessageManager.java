// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMMessageManager: creates, sends and reads one-to-one messages of one device.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageManager {
    private final V2TIMManager device;

    V2TIMMessageManager(V2TIMManager device) {
        this.device = device;
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        m.imageElem = new V2TIMImageElem(imagePath);
        return m;
    }

    /** duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        m.soundElem = new V2TIMSoundElem(soundPath, duration);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        m.customElem = new V2TIMCustomElem(data, description, extension);
        return m;
    }

    /** Sends a created message to one user; on success the message carries its id, sender and timestamp. */
    public void sendMessage(V2TIMMessage message, String receiver, V2TIMValueCallback<V2TIMMessage> callback) {
        // Unlike the SDK's sendMessage, which returns the new message id and reports upload
        // progress through a V2TIMSendCallback, this stub returns nothing and answers only through
        // a value callback.
        String me = device.checkLogin(callback);
        if (me == null) {
            return;
        }
        if (message == null || message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_NONE || receiver == null
                || receiver.isEmpty() || receiver.equals(me)) {
            device.failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "invalid message or receiver");
            return;
        }
        if (message.msgID != null) {
            device.failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "message already sent");
            return;
        }
        InProcessIMService.Refusal refusal = InProcessIMService.send(me, receiver, message);
        if (refusal != null) {
            device.failAny(callback, refusal.code, refusal.desc);
        } else {
            device.succeed(callback, message);
        }
    }

    /** Newest first; lastMsg (may be null) pages towards older messages. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = device.checkLogin(callback);
        if (me != null) {
            device.succeed(callback, InProcessIMService.history(me, userID, count, lastMsg));
        }
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        String me = device.checkLogin(callback);
        if (me != null) {
            InProcessIMService.clearHistory(me, userID);
            device.succeed(callback);
        }
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = device.checkLogin(callback);
        if (me != null) {
            InProcessIMService.markRead(me, userID);
            device.succeed(callback);
        }
    }

    /** opt: V2TIMMessage.V2TIM_RECEIVE_MESSAGE, V2TIM_NOT_RECEIVE_MESSAGE (nothing is delivered) or V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE. */
    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        String me = device.checkLogin(callback);
        if (me == null) {
            return;
        }
        if (userIDList == null || userIDList.isEmpty() || opt < V2TIMMessage.V2TIM_RECEIVE_MESSAGE
                || opt > V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE) {
            device.failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "invalid user list or opt");
            return;
        }
        InProcessIMService.setRecvOpt(me, userIDList, opt);
        device.succeed(callback);
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !device.msgListeners.contains(listener)) {
            device.msgListeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        device.msgListeners.remove(listener);
    }
}
