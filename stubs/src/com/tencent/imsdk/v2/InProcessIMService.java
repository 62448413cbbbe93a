// Stand-in for the Tencent IM cloud service behind the IM SDK.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One in-memory store shared by every V2TIMManager "device" in this JVM. It keeps users, one-to-one conversations,
 * messages, unread counts, pins, receive options, drafts and push configs, and delivers what one device sends to the
 * devices logged in as the receiver. Not part of the real SDK's API.
 */
public final class InProcessIMService {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_USER_SIG_EXPIRED = 6206;

    public static final String C2C_PREFIX = "c2c_";

    /** The service's "before send" callback to the app's own server, which may refuse a message with its own code. */
    public interface BeforeSendHook {
        /** Returns null to let the message through, or the refusal the sender's callback gets. */
        Refusal check(String sender, String receiver, V2TIMMessage message);
    }

    public static final class Refusal {
        public final int code;
        public final String desc;

        public Refusal(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }
    }

    private static final class Conv {
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unread;
        boolean pinned;
        long orderKey;
        String draftText;
        long draftTime;
    }

    private static final class User {
        String nickName;
        String faceUrl;
        final Set<String> expiredSigs = new HashSet<>();
        V2TIMOfflinePushConfig pushConfig;
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final Map<String, Integer> recvOpts = new HashMap<>();
    }

    private static final Object LOCK = new Object();
    /**
     * All users, conversations and devices live in static memory of this JVM. Only managers
     * created in this process exchange messages, and everything is lost when the process ends,
     * unlike the real IM cloud, which keeps the data on its servers.
     */
    private static final Map<String, User> users = new HashMap<>();
    private static final List<V2TIMManager> devices = new ArrayList<>();
    private static BeforeSendHook beforeSendHook;
    private static long seq;

    private InProcessIMService() {
    }

    // ---- hooks for tests ----

    public static void setBeforeSendHook(BeforeSendHook hook) {
        synchronized (LOCK) {
            beforeSendHook = hook;
        }
    }

    /** Expires the sig every device of this user logged in with: those devices are logged out and told onUserSigExpired. */
    public static void expireUserSig(String userID) {
        synchronized (LOCK) {
            for (V2TIMManager d : devices) {
                if (userID.equals(d.loginUser)) {
                    user(userID).expiredSigs.add(d.loginSig);
                    d.loginUser = null;
                    d.loginSig = null;
                    d.dispatchUserSigExpired();
                }
            }
        }
    }

    /** The offline push config last stored for this user, or null. */
    public static V2TIMOfflinePushConfig getOfflinePushConfig(String userID) {
        synchronized (LOCK) {
            User u = users.get(userID);
            return u == null ? null : u.pushConfig;
        }
    }

    // ---- used by the SDK classes ----

    static void register(V2TIMManager device) {
        synchronized (LOCK) {
            devices.add(device);
        }
    }

    /**
     * Only "c2c_" ids yield a peer. A group id such as "group_" plus an id gives null, so group
     * conversations are not served at all, unlike the real SDK.
     */
    static String peerOf(String conversationID) {
        if (conversationID == null || !conversationID.startsWith(C2C_PREFIX) || conversationID.length() == C2C_PREFIX.length()) {
            return null;
        }
        return conversationID.substring(C2C_PREFIX.length());
    }

    private static User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User();
            users.put(id, u);
        }
        return u;
    }

    /** Returns 0 or an error code. A device already logged in as another user switches user; other devices of the same user are kicked. */
    static int login(V2TIMManager device, String userID, String userSig) {
        // Any sig is accepted unless expireUserSig has marked it expired for this user. The real
        // service verifies the UserSig against the app's key and rejects forged or malformed ones.
        synchronized (LOCK) {
            User u = user(userID);
            if (u.expiredSigs.contains(userSig)) {
                return ERR_USER_SIG_EXPIRED;
            }
            for (V2TIMManager d : devices) {
                if (d != device && userID.equals(d.loginUser)) {
                    d.loginUser = null;
                    d.loginSig = null;
                    d.dispatchKickedOffline();
                }
            }
            device.loginUser = userID;
            device.loginSig = userSig;
            return 0;
        }
    }

    static void logout(V2TIMManager device) {
        synchronized (LOCK) {
            device.loginUser = null;
            device.loginSig = null;
        }
    }

    static void setSelfInfo(String userID, V2TIMUserFullInfo info) {
        synchronized (LOCK) {
            User u = user(userID);
            if (info.getNickName() != null) {
                u.nickName = info.getNickName();
            }
            if (info.getFaceUrl() != null) {
                u.faceUrl = info.getFaceUrl();
            }
            for (V2TIMManager d : devices) {
                if (userID.equals(d.loginUser)) {
                    d.dispatchSelfInfoUpdated(profile(userID));
                }
            }
            // The peers' conversation titles follow the nickname.
            for (Map.Entry<String, User> e : users.entrySet()) {
                if (e.getValue().convs.containsKey(userID)) {
                    notifyConversation(e.getKey(), userID, false);
                }
            }
        }
    }

    private static V2TIMUserFullInfo profile(String userID) {
        User u = user(userID);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = userID;
        info.setNickname(u.nickName);
        info.setFaceUrl(u.faceUrl);
        return info;
    }

    /** Stores and delivers a message; returns null when accepted, else the refusal. */
    static Refusal send(String sender, String receiver, V2TIMMessage message) {
        BeforeSendHook hook;
        synchronized (LOCK) {
            hook = beforeSendHook;
        }
        if (hook != null) {
            Refusal refusal = hook.check(sender, receiver, message);
            if (refusal != null) {
                return refusal;
            }
        }
        synchronized (LOCK) {
            // Message ids come from a process-wide counter, the same one that feeds orderKey, so
            // they are not in the real SDK's id format.
            message.msgID = "msg-" + (++seq);
            message.sender = sender;
            message.userID = receiver;
            message.self = true;
            message.timestamp = System.currentTimeMillis() / 1000;

            User from = user(sender);
            boolean senderNew = !from.convs.containsKey(receiver);
            Conv senderConv = conv(from, receiver);
            senderConv.messages.add(message);
            senderConv.orderKey = ++seq;
            notifyConversation(sender, receiver, senderNew);

            User to = user(receiver);
            Integer opt = to.recvOpts.get(sender);
            if (opt == null || opt != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) {
                boolean receiverNew = !to.convs.containsKey(sender);
                Conv receiverConv = conv(to, sender);
                V2TIMMessage copy = message.copyForReceiver();
                receiverConv.messages.add(copy);
                receiverConv.unread++;
                receiverConv.orderKey = ++seq;
                for (V2TIMManager d : devices) {
                    if (receiver.equals(d.loginUser)) {
                        d.dispatchNewMessage(copy);
                    }
                }
                notifyConversation(receiver, sender, receiverNew);
            }
            return null;
        }
    }

    private static Conv conv(User owner, String peer) {
        Conv c = owner.convs.get(peer);
        if (c == null) {
            c = new Conv();
            c.orderKey = ++seq;
            owner.convs.put(peer, c);
        }
        return c;
    }

    /** Newest first, older than lastMsg when given. */
    static List<V2TIMMessage> history(String owner, String peer, int count, V2TIMMessage lastMsg) {
        synchronized (LOCK) {
            List<V2TIMMessage> out = new ArrayList<>();
            Conv c = user(owner).convs.get(peer);
            if (c == null) {
                return out;
            }
            int end = c.messages.size();
            if (lastMsg != null) {
                int at = c.messages.indexOf(lastMsg);
                if (at >= 0) {
                    end = at;
                }
            }
            for (int i = end - 1; i >= 0 && out.size() < count; i--) {
                out.add(c.messages.get(i));
            }
            return out;
        }
    }

    static void clearHistory(String owner, String peer) {
        synchronized (LOCK) {
            Conv c = user(owner).convs.get(peer);
            if (c != null) {
                c.messages.clear();
                c.unread = 0;
                notifyConversation(owner, peer, false);
            }
        }
    }

    static void markRead(String owner, String peer) {
        synchronized (LOCK) {
            Conv c = user(owner).convs.get(peer);
            if (c != null && c.unread != 0) {
                c.unread = 0;
                notifyConversation(owner, peer, false);
            }
        }
    }

    static void setRecvOpt(String owner, List<String> peers, int opt) {
        synchronized (LOCK) {
            User u = user(owner);
            for (String peer : peers) {
                u.recvOpts.put(peer, opt);
                if (u.convs.containsKey(peer)) {
                    notifyConversation(owner, peer, false);
                }
            }
        }
    }

    static void pin(String owner, String peer, boolean pinned) {
        synchronized (LOCK) {
            User u = user(owner);
            boolean isNew = !u.convs.containsKey(peer);
            conv(u, peer).pinned = pinned;
            notifyConversation(owner, peer, isNew);
        }
    }

    static void delete(String owner, String peer) {
        synchronized (LOCK) {
            user(owner).convs.remove(peer);
        }
    }

    static void setDraft(String owner, String peer, String draftText) {
        synchronized (LOCK) {
            User u = user(owner);
            Conv c = u.convs.get(peer);
            boolean empty = draftText == null || draftText.isEmpty();
            if (c == null && empty) {
                return;
            }
            boolean isNew = c == null;
            c = conv(u, peer);
            c.draftText = empty ? null : draftText;
            c.draftTime = empty ? 0 : System.currentTimeMillis() / 1000;
            notifyConversation(owner, peer, isNew);
        }
    }

    static void setPushConfig(String owner, V2TIMOfflinePushConfig config) {
        synchronized (LOCK) {
            user(owner).pushConfig = config;
        }
    }

    /** The conversation as it stands, or a fresh one (not stored) when the user has none with this peer. */
    static V2TIMConversation conversation(String owner, String peer) {
        synchronized (LOCK) {
            Conv c = user(owner).convs.get(peer);
            return snapshot(owner, peer, c == null ? new Conv() : c);
        }
    }

    /** Pinned first, then most recent first. */
    static List<V2TIMConversation> conversations(String owner) {
        synchronized (LOCK) {
            List<V2TIMConversation> out = new ArrayList<>();
            for (Map.Entry<String, Conv> e : user(owner).convs.entrySet()) {
                out.add(snapshot(owner, e.getKey(), e.getValue()));
            }
            Collections.sort(out, (a, b) -> {
                if (a.pinned != b.pinned) {
                    return a.pinned ? -1 : 1;
                }
                return Long.compare(b.orderKey, a.orderKey);
            });
            return out;
        }
    }

    private static V2TIMConversation snapshot(String owner, String peer, Conv c) {
        User p = user(peer);
        V2TIMConversation v = new V2TIMConversation();
        v.conversationID = C2C_PREFIX + peer;
        v.userID = peer;
        v.showName = p.nickName == null || p.nickName.isEmpty() ? peer : p.nickName;
        v.faceUrl = p.faceUrl;
        v.unreadCount = c.unread;
        v.lastMessage = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        v.pinned = c.pinned;
        Integer opt = user(owner).recvOpts.get(peer);
        v.recvOpt = opt == null ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : opt;
        v.draftText = c.draftText;
        v.draftTimestamp = c.draftTime;
        v.orderKey = c.orderKey;
        return v;
    }

    private static void notifyConversation(String owner, String peer, boolean isNew) {
        Conv c = user(owner).convs.get(peer);
        if (c == null) {
            return;
        }
        V2TIMConversation v = snapshot(owner, peer, c);
        for (V2TIMManager d : devices) {
            if (owner.equals(d.loginUser)) {
                d.dispatchConversation(v, isNew);
            }
        }
    }
}
