// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMConversationManager: the logged-in user's one-to-one conversations.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    private final V2TIMManager device;

    V2TIMConversationManager(V2TIMManager device) {
        this.device = device;
    }

    /** Pinned first, then most recent; nextSeq is the offset of the page (0 for the first). */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = device.checkLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMConversation> all = InProcessIMService.conversations(me);
        int from = (int) Math.max(0, Math.min(nextSeq, all.size()));
        int to = (int) Math.min(all.size(), (long) from + Math.max(count, 0));
        List<V2TIMConversation> page = new ArrayList<>(all.subList(from, to));
        device.succeed(callback, new V2TIMConversationResult(to, to >= all.size(), page));
    }

    /** conversationID is "c2c_" + the peer's user id. */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String[] pair = meAndPeer(conversationID, callback);
        if (pair == null) {
            return;
        }
        String me = pair[0], peer = pair[1];
        device.succeed(callback, InProcessIMService.conversation(me, peer));
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        String[] pair = meAndPeer(conversationID, callback);
        if (pair == null) {
            return;
        }
        String me = pair[0], peer = pair[1];
        InProcessIMService.pin(me, peer, isPinned);
        device.succeed(callback);
    }

    /** Removes the conversation and its messages from the user's store. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String[] pair = meAndPeer(conversationID, callback);
        if (pair == null) {
            return;
        }
        String me = pair[0], peer = pair[1];
        InProcessIMService.delete(me, peer);
        device.succeed(callback);
    }

    /** A null or empty draftText clears the draft. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        String[] pair = meAndPeer(conversationID, callback);
        if (pair == null) {
            return;
        }
        String me = pair[0], peer = pair[1];
        InProcessIMService.setDraft(me, peer, draftText);
        device.succeed(callback);
    }

    /** The logged-in user and the conversation's peer, or null once the callback has been told why not. */
    private String[] meAndPeer(String conversationID, Object callback) {
        String me = device.checkLogin(callback);
        if (me == null) {
            return null;
        }
        String peer = InProcessIMService.peerOf(conversationID);
        if (peer == null) {
            device.failAny(callback, InProcessIMService.ERR_INVALID_PARAMETERS, "invalid conversationID");
            return null;
        }
        return new String[]{me, peer};
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !device.conversationListeners.contains(listener)) {
            device.conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        device.conversationListeners.remove(listener);
    }
}
