// Stand-in for the app's API server: the in-memory state it keeps (users, follows, blacklist,
// media, bottles, SMS codes, orders, OSS credentials and objects) and the entity views of it that
// the app parses. Every list or string field the app reads is always sent non-null.
package stubs.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {
    static final TimeZone CN = TimeZone.getTimeZone("Asia/Shanghai");
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    static final int SEND_PER_TYPE_PER_DAY = 3, DRAWS_PER_DAY = 10, NEW_CHATS_PER_DAY = 5, MAX_MEDIAS = 9;

    static final class Media {
        String url;
        int isTop;
        long at;
    }

    static final class User {
        long id;
        String phone;
        String nickname = "", genderStr = "", avatar = "", birthday = "", intro = "", coverImg = "";
        String province = "", city = "", district = "";
        List<String> wantGenders = new ArrayList<>();
        int vipKind;
        long vipUntil;          // 0 = no end (forever or none)
        boolean boughtVip;
        int isSecurityOn;
        String securityCode = "";
        int isHide;
        boolean manager, deleted;
        boolean genderChanged;  // the one correction of the gender is used
        String accountType = "normal";
        long bannedUntil;       // Long.MAX_VALUE = for ever
        int warnings;
        String inviteCode;
        long invitedBy, invitedAt;
        long createdAt, lastActiveAt;
        Float lat, lng;
        int sid;                // current login session, 0 = none
        String oaid;            // device bound with bindingdevice
        final List<Media> medias = new ArrayList<>();
        final LinkedHashMap<Long, Long> following = new LinkedHashMap<>();  // followee -> since
        final LinkedHashMap<Long, Long> blocked = new LinkedHashMap<>();    // blocked -> since (unique ms)
    }

    static final class Reply {
        long userId, at;
        String content, imageUrl, voiceUrl;
        int voiceSec;
    }

    static final class Bottle {
        long id, ownerId, createdAt;
        int num, style, voiceSec, price, showCount, vipBottle;
        String groupType, type, content, voice, wxNum;
        List<String> images = new ArrayList<>();
        boolean deleted;
        final Set<Long> readers = new HashSet<>(), buyers = new HashSet<>(), reporters = new HashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Order {
        String uuid, kind, prepayId, nonce;
        long userId, bottleId, createdAt;
        int goodId, amount;
        boolean paid, applied;
    }

    static final class Sms {
        String code;
        long sentAt;
        int tries;
    }

    static final class Cred {
        String secret, token;
        long expiresAt;
    }

    static final class OssObject {
        byte[] bytes;
        String contentType, etag;
    }

    /** One bottle type of the put-bottle screen: group, type, name, extra type, game type, image counts, prices. */
    static final class BType {
        final String group, type, name, extra, game, tip;
        final int minImg, maxImg;
        final List<String> prices;

        BType(String group, String type, String name, String extra, String game, String tip,
              int minImg, int maxImg, List<String> prices) {
            this.group = group; this.type = type; this.name = name; this.extra = extra; this.game = game;
            this.tip = tip; this.minImg = minImg; this.maxImg = maxImg; this.prices = prices;
        }
    }

    static final String IMG = "BottleContentExtraTypeImage", VOICE = "BottleContentExtraTypeVoice";
    static final List<BType> TYPES = new ArrayList<>();
    static final Map<String, String[]> GROUPS = new LinkedHashMap<>();   // group -> {title, title_2}

    static {
        GROUPS.put("common", new String[]{"普通瓶", "普通瓶子"});
        GROUPS.put("game", new String[]{"互动瓶", "互动瓶子"});
        List<String> none = new ArrayList<>();
        TYPES.add(new BType("common", "text", "心情瓶", "", "", "写下此刻的心情", 0, 0, none));
        TYPES.add(new BType("common", "photo", "照片瓶", IMG, "", "配上1-3张照片", 1, 3, none));
        TYPES.add(new BType("common", "voice", "语音瓶", VOICE, "", "录一段语音", 0, 0, none));
        TYPES.add(new BType("game", "pic_game", "换照片", IMG, "pic_game", "丢一张照片，回应者也要用照片交换", 1, 1, none));
        TYPES.add(new BType("game", "voice_game", "换声音", VOICE, "voice_game", "丢一段语音，回应者也要用语音交换", 0, 0, none));
        TYPES.add(new BType("game", "secret_game", "换秘密", "", "secret_game", "说一个秘密，交换TA的秘密", 0, 0, none));
        List<String> prices = new ArrayList<>();
        prices.add("6");
        prices.add("12");
        prices.add("30");
        TYPES.add(new BType("game", "sell_photos", "卖照片", IMG, "sell_photos", "上传照片并定价，买家付款后可查看", 1, 3, prices));
    }

    static BType type(String type) {
        for (BType t : TYPES) if (t.type.equals(type)) return t;
        return null;
    }

    // VIP goods: id -> {title, price, vip_kind, days (0 = for ever)}
    static final Object[][] GOODS = {
            {1, "月度VIP", "30", 1, 31},
            {2, "年度VIP", "198", 10, 365},
            {3, "永久VIP", "398", 100, 0},
            {4, "体验VIP(3天)", "6", 1, 3},
    };

    static Object[] good(int id) {
        for (Object[] g : GOODS) if ((Integer) g[0] == id) return g;
        return null;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<Long, Bottle> bottles = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Integer> counters = new HashMap<>();    // "uid|day|what" -> count
    final Set<String> chatPairs = new HashSet<>();            // "small|big"
    final Map<String, Cred> creds = new HashMap<>();
    final Map<String, OssObject> objects = new HashMap<>();   // "/bucket/key" -> object
    final Map<String, Long> oaids = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), reports = new ArrayList<>(), wantMore = new ArrayList<>();
    long nextUserId = 10001, nextBottleId = 1;
    int nextSid = 1, latestCode = 244;
    String latestName = "2.4.4", latestContent = "", latestType = "update_remind";
    private long lastUniqueMs;

    /** Milliseconds that never repeat, so blacklist paging by date has no ties. */
    long uniqueMs() {
        long now = System.currentTimeMillis();
        lastUniqueMs = Math.max(now, lastUniqueMs + 1);
        return lastUniqueMs;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (!u.deleted && phone.equals(u.phone)) return u;
        return null;
    }

    User live(long id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    User create(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.createdAt = u.lastActiveAt = System.currentTimeMillis();
        String code;
        do {
            code = ApiServer.randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (byInvite(code) != null);
        u.inviteCode = code;
        users.put(u.id, u);
        return u;
    }

    User byInvite(String code) {
        for (User u : users.values()) if (!u.deleted && code.equalsIgnoreCase(u.inviteCode)) return u;
        return null;
    }

    static boolean complete(User u) {
        return !u.nickname.isEmpty() && !u.genderStr.isEmpty();
    }

    static int vipKind(User u) {
        if (u.vipKind > 0 && u.vipUntil > 0 && System.currentTimeMillis() > u.vipUntil) {
            u.vipKind = 0;
            u.vipUntil = 0;
        }
        return u.vipKind;
    }

    boolean banned(User u) {
        return u.bannedUntil > System.currentTimeMillis();
    }

    boolean blockedEither(long a, long b) {
        User x = users.get(a), y = users.get(b);
        return (x != null && x.blocked.containsKey(b)) || (y != null && y.blocked.containsKey(a));
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 mutual; -1 for myself. */
    int relation(User me, User other) {
        if (me.id == other.id) return -1;
        boolean a = me.following.containsKey(other.id), b = other.following.containsKey(me.id);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }

    static String relationStr(int r) {
        return r == 3 ? "互相关注" : r == 1 ? "已关注" : r == 2 ? "关注了你" : "";
    }

    List<User> fans(User me) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (!u.deleted && u.following.containsKey(me.id)) out.add(u);
        return out;
    }

    List<User> followees(User me) {
        List<User> out = new ArrayList<>();
        for (Long id : me.following.keySet()) {
            User u = live(id);
            if (u != null) out.add(u);
        }
        return out;
    }

    List<User> friends(User me) {
        List<User> out = new ArrayList<>();
        for (User u : followees(me)) if (u.following.containsKey(me.id)) out.add(u);
        return out;
    }

    static int age(User u) {
        if (u.birthday.isEmpty()) return -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setTimeZone(CN);
            Calendar b = Calendar.getInstance(CN), now = Calendar.getInstance(CN);
            b.setTime(f.parse(u.birthday));
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    static int genderInt(String g) {
        return "ZN".equals(g) ? 1 : "CD".equals(g) ? 2 : 0;
    }

    static String fmt(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(CN);
        return f.format(new Date(ms));
    }

    static String today() {
        return fmt("yyyyMMdd", System.currentTimeMillis());
    }

    int count(long uid, String what) {
        Integer n = counters.get(uid + "|" + today() + "|" + what);
        return n == null ? 0 : n;
    }

    void bump(long uid, String what) {
        counters.put(uid + "|" + today() + "|" + what, count(uid, what) + 1);
    }

    static String pair(long a, long b) {
        return Math.min(a, b) + "|" + Math.max(a, b);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    List<Media> sortedMedias(User u) {
        List<Media> out = new ArrayList<>();
        for (Media x : u.medias) if (x.isTop == 1) out.add(x);
        for (Media x : u.medias) if (x.isTop != 1) out.add(x);
        return out;
    }

    /** UserInfoEntity (and OtherUserInfoEntity when viewed by someone else). */
    Map<String, Object> userJson(User u, User viewer, String vipFlagImg) {
        boolean self = viewer != null && viewer.id == u.id;
        int age = age(u);
        int recent = 0;
        for (Bottle b : bottles.values())
            if (b.ownerId == u.id && alive(b)) recent++;
        int vip = vipKind(u);
        return m("id", u.id,
                "user_followed_count", followees(u).size(),
                "followed_user_count", fans(u).size(),
                "friend_count", friends(u).size(),
                "im_user_id", "hole_" + u.id,
                "nickname", u.nickname,
                "youth_no", String.valueOf(u.id),
                "gender", genderInt(u.genderStr),
                "birthday", u.birthday,
                "age", age < 0 ? "" : age + "岁",
                "phone", self ? u.phone : "",
                "avatar", u.avatar,
                "cover_img", u.coverImg,
                "intro", u.intro,
                "province", u.province,
                "city", u.city,
                "district", u.district,
                "security_code", self ? u.securityCode : "",
                "is_security_on", self ? u.isSecurityOn : 0,
                "vip_kind", vip,
                "vip_flag_img", vip > 0 ? vipFlagImg : "",
                "gender_str", u.genderStr,
                "gender_change", u.genderChanged ? "1" : "0",
                "is_manager", u.manager ? 1 : 0,
                "want_genders", new ArrayList<>(u.wantGenders),
                "relation", viewer == null ? 0 : relation(viewer, u),
                "recent_act_num", recent);
    }

    /** The bottles another user may find: not theirs, not read, not blocked, thrower of a wanted gender. */
    List<Bottle> findable(User me, String type) {
        List<Bottle> out = new ArrayList<>();
        for (Bottle b : bottles.values()) {
            if (!alive(b) || b.ownerId == me.id || b.readers.contains(me.id)) continue;
            if (type != null && !type.equals(b.type)) continue;
            User owner = live(b.ownerId);
            if (owner == null || banned(owner) || blockedEither(me.id, owner.id)) continue;
            if (!me.wantGenders.isEmpty() && !me.wantGenders.contains(owner.genderStr)) continue;
            out.add(b);
        }
        return out;
    }

    /** Bottles vanish when deleted, after 7 days, or once more than 5 people reported them. */
    static boolean alive(Bottle b) {
        return !b.deleted && b.reporters.size() <= 5 && b.createdAt > System.currentTimeMillis() - 7 * DAY;
    }

    int nextNum(String type) {
        int n = 0;
        for (Bottle b : bottles.values()) if (b.type.equals(type)) n++;
        return n + 1;
    }

    boolean replied(Bottle b, long uid) {
        for (Reply r : b.replies) if (r.userId == uid) return true;
        return false;
    }

    /** BottleContentEntity as seen by the viewer. */
    Map<String, Object> bottleJson(Bottle b, User viewer, boolean drawn) {
        BType t = type(b.type);
        User owner = users.get(b.ownerId);
        boolean mine = viewer.id == b.ownerId;
        int needVip = b.vipBottle == 1 && !mine && vipKind(viewer) < 1 ? 1 : 0;
        int canSee = 1;
        String blockTips = "";
        if (!mine && "sell_photos".equals(t.game) && !b.buyers.contains(viewer.id)) {
            canSee = 0;
            blockTips = "购买后才能查看大图哦";
        } else if (!mine && ("pic_game".equals(t.game) || "voice_game".equals(t.game)) && !replied(b, viewer.id)) {
            canSee = 0;
            blockTips = "pic_game".equals(t.game) ? "用照片回应后才能查看对方的照片哦" : "用语音回应后才能收听哦";
        }
        String placeholder = "sell_photos".equals(t.game) ? "购买后可与TA聊天"
                : "pic_game".equals(t.game) ? "回应一张照片和TA交换"
                : "voice_game".equals(t.game) ? "回应一段语音和TA交换"
                : "secret_game".equals(t.game) ? "写下你的秘密和TA交换" : "";
        int oAge = owner == null ? -1 : age(owner);
        StringBuilder des = new StringBuilder(owner == null ? "" : owner.genderStr);
        if (oAge >= 0) des.append(des.length() > 0 ? " · " : "").append(oAge).append("岁");
        if (owner != null && !owner.city.isEmpty()) des.append(des.length() > 0 ? " · " : "").append(owner.city);
        return m("alert_content", "",
                "alert_title", "",
                "bottle_create_time", fmt("yyyy-MM-dd HH:mm", b.createdAt),
                "bottle_id", b.id,
                "bottle_num", b.num,
                "bottle_type", b.type,
                "bottle_type_name", t.name,
                "content", needVip == 1 ? "开通VIP后可查看瓶子内容" : b.content,
                "im_user_id", "hole_" + b.ownerId,
                "is_attach", drawn ? 1 : 0,
                "need_vip", needVip,
                "user_des", des.toString(),
                "user_gender", owner == null ? 0 : genderInt(owner.genderStr),
                "user_id", b.ownerId,
                "vip_bottle", b.vipBottle,
                "vip_des", needVip == 1 ? "这是VIP用户丢出的瓶子，开通VIP即可查看" : "",
                "user_operation_tag", "",
                "vip_promotion_des", needVip == 1 ? "开通VIP，无限捞瓶还能查看VIP瓶子" : "",
                "disable_reply_edit", "sell_photos".equals(t.game) ? 1 : 0,
                "reply_edit_placehold", placeholder,
                "images", needVip == 1 ? new ArrayList<String>() : new ArrayList<>(b.images),
                "voice", needVip == 1 ? "" : b.voice,
                "voice_sec", b.voiceSec,
                "price_des", "sell_photos".equals(t.game) ? b.price + "酒币购买" : "",
                "android_iap_id", "sell_photos".equals(t.game) ? "sell_bottle_" + b.id : "",
                "interaction_type", t.game,
                "content_extra_type", t.extra,
                "can_see", canSee,
                "block_see_tips", blockTips,
                "gender_str", owner == null ? "" : owner.genderStr);
    }

    static double km(float lat1, float lng1, float lat2, float lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
