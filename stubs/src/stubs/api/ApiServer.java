// Stand-in for the app's API server (Api.Base_URL "https://api.service.example/app-service/v1/"),
// which cannot be reached here. A small HTTP server on 127.0.0.1 that keeps its state in memory
// (Store) and computes every answer from what was sent and what is stored: users, SMS codes, JWT
// login tokens (Jwt), follows, blacklist, media, bottles, invite codes and orders. It also stands
// in for the Aliyun OSS bucket the app uploads to (path-style PUT/GET, OSS v1 signature checked)
// and serves the protocol pages, images and the update APK the API answers point at.
// SMS delivery is a carrier service: codes are written to System.out and kept for lastCode().
// Orders stay unpaid until a test calls markOrderPaid().
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.api.Store.Bottle;
import stubs.api.Store.BType;
import stubs.api.Store.Media;
import stubs.api.Store.Order;
import stubs.api.Store.User;

import static stubs.api.Store.m;

/**
 * Runs a loopback HTTP server whose one handler splits requests by path prefix among API calls,
 * pages and PNGs, the update package and OSS objects. API calls are looked up by name in a route
 * table giving each its method and whether it needs a token or a signature. Query and JSON-body
 * parameters merge into one object; a sent or required sign is checked first, then the token check
 * and handler run holding the Store's monitor, as the test hooks do. A Fail becomes the wrapper's
 * code, message and title, any other exception code 500, both under HTTP status 200.
 */
public final class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    /** Same constant as the app's `salt` in extend/NetworkExt.kt; both sides must agree. */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final String API = "/app-service/v1/", BUCKET = "xidi-oss";
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID", WX_PARTNER_ID = "1900000109";
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final String[] GENDERS = {"CD", "TS", "ZN"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store s = new Store();
    private final Jwt jwt = new Jwt();
    private final String wxKey = randomText("abcdefghijklmnopqrstuvwxyz0123456789", 32);
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long tokenLifetimeMs = 30 * Store.DAY;
    private long ossLifetimeMs = Store.HOUR;

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final boolean auth, signed;
        final Handler h;

        Route(String method, boolean auth, boolean signed, Handler h) {
            this.method = method; this.auth = auth; this.signed = signed; this.h = h;
        }
    }

    /** A refused request: the wrapper's code, message and title. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String title;

        Fail(int code, String message, String title) {
            super(message, null, false, false);
            this.code = code;
            this.title = title;
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message, "");
    }

    private static Fail needVip(String message, String title) {
        return new Fail(10, message, title);
    }

    /** One API call: its parameters (JSON body or query) and, when authenticated, the caller. */
    private static final class Req {
        JsonObject p;
        User me;
        HttpExchange ex;
        /** A success message for the wrapper, for calls whose callers show the message. */
        String said = "";

        String say(String message) {
            said = message;
            return message;
        }

        boolean has(String k) {
            return p.has(k) && !p.get(k).isJsonNull();
        }

        String str(String k) {
            if (!has(k)) return null;
            JsonElement e = p.get(k);
            return e.isJsonPrimitive() ? e.getAsString() : render(e);
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null ? def : v;
        }

        String need(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) throw fail(4001, "缺少参数 " + k);
            return v.trim();
        }

        int num(String k, int def) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return new BigDecimal(v.trim()).intValueExact();
            } catch (RuntimeException e) {
                throw fail(4001, "参数错误 " + k);
            }
        }

        Float flt(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) return null;
            try {
                return Float.parseFloat(v.trim());
            } catch (RuntimeException e) {
                throw fail(4001, "参数错误 " + k);
            }
        }

        /** A user or bottle id: a number, a numeric string, or an IM id "hole_42". */
        long id(String k) {
            String v = need(k);
            if (v.startsWith("hole_")) v = v.substring(5);
            try {
                return new BigDecimal(v).longValueExact();
            } catch (RuntimeException e) {
                throw fail(4001, "参数错误 " + k);
            }
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            if (!has(k)) return out;
            JsonElement e = p.get(k);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            } else if (!e.getAsString().trim().isEmpty()) {
                out.add(e.getAsString().trim());
            }
            return out;
        }
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        routes();
    }

    // ------------------------------------------------------------------ public API (start, tests)

    /** Starts on an ephemeral port of 127.0.0.1. */
    public static ApiServer start() {
        return start(0);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer a = new ApiServer(port);
            a.server.start();
            System.out.println("[api] stand-in listening at " + a.baseUrl());
            return a;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** e.g. "http://127.0.0.1:PORT/app-service/v1/", the path part of the app's Base_URL kept. */
    public String baseUrl() {
        return root() + API.substring(1);
    }

    /** "http://127.0.0.1:PORT/": also the OSS endpoint (without the slash) and the page host. */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastCode(String phone) {
        synchronized (s) {
            return s.lastCodes.get(phone);
        }
    }

    /** Marks an order paid, as the payment provider's notification would; false when unknown. */
    public boolean markOrderPaid(String orderUuid) {
        synchronized (s) {
            Order o = s.orders.get(orderUuid);
            if (o == null) return false;
            o.paid = true;
            return true;
        }
    }

    /** The uuid (trade_no) of the user's latest order, or null. */
    public String lastOrder(long userId) {
        synchronized (s) {
            String last = null;
            for (Order o : s.orders.values()) if (o.userId == userId) last = o.uuid;
            return last;
        }
    }

    /** Registers a complete user (as if signed up through the app); returns the id. */
    public long addUser(String phone, String nickname, String genderStr, String province, String city, String birthday) {
        synchronized (s) {
            User u = s.byPhone(phone);
            if (u == null) u = s.create(phone);
            u.nickname = nickname;
            u.genderStr = genderStr;
            u.province = province == null ? "" : province;
            u.city = city == null ? "" : city;
            u.birthday = birthday == null ? "" : birthday;
            return u.id;
        }
    }

    /** A valid login token for the user (the current session, or a new one if none). */
    public String tokenFor(long userId) {
        synchronized (s) {
            User u = s.live(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            if (u.sid == 0) u.sid = s.nextSid++;
            return (String) token(u).get("token");
        }
    }

    public Long userIdByPhone(String phone) {
        synchronized (s) {
            User u = s.byPhone(phone);
            return u == null ? null : u.id;
        }
    }

    /** Server-side account state, like an account that already holds VIP (1, 10 year, 100 for ever). */
    public void setVipKind(long userId, int vipKind) {
        synchronized (s) {
            User u = s.users.get(userId);
            u.vipKind = vipKind;
            u.vipUntil = 0;
        }
    }

    /** Server-side account state: a blacklist the account already holds (userId has blocked blockedId). */
    public void block(long userId, long blockedId) {
        synchronized (s) {
            s.users.get(userId).blocked.put(blockedId, s.uniqueMs());
        }
    }

    public boolean isBlocked(long userId, long blockedId) {
        synchronized (s) {
            return s.users.get(userId).blocked.containsKey(blockedId);
        }
    }

    /** A bottle the user has thrown (as if sent through the app, one picture for photo types); returns its id. */
    public long addBottle(long ownerId, String type, String content, int price, String wxNum) {
        synchronized (s) {
            BType t = Store.type(type);
            List<String> images = new ArrayList<>();
            if (Store.IMG.equals(t.extra)) images.add(img("bottle_photo"));
            return putBottle(s.users.get(ownerId), t, content, images, null, 0,
                    "sell_photos".equals(t.game) ? price : 0, "sell_photos".equals(t.game) ? wxNum : "").id;
        }
    }

    public void setManager(long userId, boolean manager) {
        synchronized (s) {
            s.users.get(userId).manager = manager;
        }
    }

    /** Publishes a newer app release for checkappupdate; force gives "force_update". */
    public void publishRelease(int versionCode, String versionName, String content, boolean force) {
        synchronized (s) {
            s.latestCode = versionCode;
            s.latestName = versionName;
            s.latestContent = content == null ? "" : content;
            s.latestType = force ? "force_update" : "update_remind";
        }
    }

    public void setTokenLifetimeSeconds(long seconds) {
        synchronized (s) {
            tokenLifetimeMs = seconds * 1000L;
        }
    }

    /** How long the OSS credentials handed out from now on stay valid. */
    public void setOssCredentialLifetimeSeconds(long seconds) {
        synchronized (s) {
            ossLifetimeMs = seconds * 1000L;
        }
    }

    /** Bytes stored in the OSS stand-in under a URL it handed out (or "/bucket/key"), or null. */
    public byte[] ossObject(String urlOrPath) {
        String path = urlOrPath.startsWith(root()) ? "/" + urlOrPath.substring(root().length()) : urlOrPath;
        synchronized (s) {
            Store.OssObject o = s.objects.get(path);
            return o == null ? null : o.bytes.clone();
        }
    }

    /** A bottle the user has already thrown (type as in getbottleconfig, e.g. "text", "photo", "voice"); returns its id. */
    public long addBottle(long ownerId, String type, String content, List<String> images, String voice, int voiceSec) {
        synchronized (s) {
            return putBottle(s.users.get(ownerId), Store.type(type), content, new ArrayList<>(images), voice, voiceSec, 0, "").id;
        }
    }

    /** Server-side account state: the user has already seen every bottle thrown so far. */
    public void markBottlesSeen(long userId) {
        synchronized (s) {
            for (Bottle b : s.bottles.values()) b.readers.add(userId);
        }
    }

    /** Whether the user has read the bottle (readbottle or a reply). */
    public boolean hasRead(long userId, long bottleId) {
        synchronized (s) {
            return s.bottles.get(bottleId).readers.contains(userId);
        }
    }

    /** The latest location the user's app sent (lat, lng), or null. */
    public float[] location(long userId) {
        synchronized (s) {
            User u = s.users.get(userId);
            return u.lat == null ? null : new float[]{u.lat, u.lng};
        }
    }

    /**
     * The IM service's "before send" callback to this server: the same rules as GET friend for a message
     * from one IM id to another. Returns null when allowed, else {code, message}.
     */
    public Object[] imBeforeSend(String fromImId, String toImId) {
        synchronized (s) {
            User me = imUser(fromImId), target = imUser(toImId);
            if (me == null || target == null) return null;
            try {
                checkChat(me, target);
                return null;
            } catch (Fail f) {
                return new Object[]{f.code, f.getMessage()};
            }
        }
    }

    private User imUser(String imId) {
        if (imId == null || !imId.startsWith("hole_")) return null;
        try {
            return s.live(Long.parseLong(imId.substring(5)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether this oaid reached uploadidfa or bindingdevice. */
    public boolean oaidKnown(String oaid) {
        synchronized (s) {
            return s.oaids.containsKey(oaid);
        }
    }

    /** The oaid the user's device was bound with (bindingdevice), or null. */
    public String boundOaid(long userId) {
        synchronized (s) {
            return s.users.get(userId).oaid;
        }
    }

    /** Checks a token's user_sig for an IM id, for an IM stand-in that wants to. */
    public boolean checkUserSig(String imUserId, String userSig) {
        return userSig != null && userSig.equals(userSig(imUserId));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) api(ex, path.substring(API.length()));
            else if (path.startsWith("/h5/")) page(ex, path.substring(4));
            else if (path.startsWith("/files/")) file(ex, path.substring(7));
            else if (path.startsWith("/" + BUCKET + "/")) oss(ex, path.substring(BUCKET.length() + 2));
            else oss(ex, path.substring(1));  // the SDK's CNAME-style URL (no bucket in the path), same bucket
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain;charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8), null);
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers)
            throws IOException {
        Headers h = ex.getResponseHeaders();
        if (type != null) h.set("Content-Type", type);
        h.set("Cache-Control", "no-store");
        if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) h.set(e.getKey(), e.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Route route = routes.get(name);
        if (route == null) {
            send(ex, 404, "text/plain;charset=utf-8", ("no such endpoint " + name).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (!route.method.equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain;charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        int code = 0;
        String message = "", title = "";
        Object data = null;
        try {
            Req r = new Req();
            r.ex = ex;
            r.p = params(ex);
            if (r.has("sign") || route.signed) checkSign(r.p);
            synchronized (s) {
                if (route.auth) r.me = authenticate(ex);
                data = route.h.handle(r);
            }
            message = r.said;
        } catch (Fail f) {
            code = f.code;
            message = f.getMessage();
            title = f.title;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            message = "服务器开小差了，请稍后重试";
        }
        System.out.println("[api] " + ex.getRequestMethod() + " " + name + " -> " + code + (message.isEmpty() ? "" : " " + message));
        Map<String, Object> wrapper = m("code", code, "message", message, "data", data, "title", title);
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(wrapper).getBytes(StandardCharsets.UTF_8), null);
    }

    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.addProperty(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JsonElement e;
            try {
                e = JsonParser.parseString(body);
            } catch (RuntimeException bad) {
                throw fail(4001, "请求格式错误");
            }
            if (!e.isJsonObject()) throw fail(4001, "请求格式错误");
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) p.add(kv.getKey(), kv.getValue());
        }
        return p;
    }

    /** A value as the app's Kotlin toString() printed it when signing: lists as "[a, b]". */
    static String render(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder b = new StringBuilder();
        if (e.isJsonArray()) {
            b.append('[');
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) b.append(i == 0 ? "" : ", ").append(render(a.get(i)));
            return b.append(']').toString();
        }
        b.append('{');
        boolean first = true;
        for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
            b.append(first ? "" : ", ").append(kv.getKey()).append('=').append(render(kv.getValue()));
            first = false;
        }
        return b.append('}').toString();
    }

    /** The app's networkSignature(): MD5 of "salt," + sorted "key:value," + salt, without "sign". */
    static String signature(JsonObject p) {
        TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> kv : p.entrySet()) if (!"sign".equals(kv.getKey())) sorted.put(kv.getKey(), kv.getValue());
        StringBuilder b = new StringBuilder(SIGN_SALT).append(',');
        for (Map.Entry<String, JsonElement> kv : sorted.entrySet()) b.append(kv.getKey()).append(':').append(render(kv.getValue())).append(',');
        return md5Hex(b.append(SIGN_SALT).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void checkSign(JsonObject p) {
        JsonElement sign = p.get("sign");
        if (sign == null || sign.isJsonNull() || sign.getAsString().isEmpty()) throw fail(4002, "缺少签名，请升级到最新版本");
        if (!signature(p).equals(sign.getAsString().toLowerCase(Locale.ROOT))) throw fail(4002, "签名错误，请求被拒绝");
    }

    /** The caller of an authenticated call: 9999 for a missing, invalid or expired token, 9998 for a stale one. */
    private User authenticate(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        JsonObject claims = token.isEmpty() ? null : jwt.verify(token);
        if (claims == null || !claims.has("id") || !claims.has("sid") || !claims.has("exp")) {
            throw fail(9999, "登录信息无效，请重新登录");
        }
        if (System.currentTimeMillis() >= claims.get("exp").getAsLong() * 1000L) {
            throw fail(9999, "登录已过期，请重新登录");
        }
        User u = s.live(Long.parseLong(claims.get("id").getAsString()));
        if (u == null || u.sid == 0 || u.sid != claims.get("sid").getAsInt() || s.banned(u)) {
            throw fail(9998, "账号已在其他设备登录或已退出，请重新登录");
        }
        u.lastActiveAt = System.currentTimeMillis();
        return u;
    }

    private String userSig(String imUserId) {
        return jwt.mac("im-user-sig:" + imUserId);
    }

    private Map<String, Object> token(User u) {
        long now = System.currentTimeMillis();
        long exp = (now + tokenLifetimeMs) / 1000L;
        String t = jwt.issue(m("id", String.valueOf(u.id),
                "user_sig", userSig("hole_" + u.id),
                "is_clone", 0,
                "register_complete", Store.complete(u) ? 1 : 0,
                "sid", u.sid,
                "iat", now / 1000L,
                "exp", exp));
        return m("token", t, "expire", String.valueOf(exp));
    }

    // ------------------------------------------------------------------ helpers

    static String randomText(String alphabet, int n) {
        StringBuilder b = new StringBuilder(n);
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String img(String name) {
        return root() + "h5/img/" + name + ".png";
    }

    private String vipFlag() {
        return img("vip_flag");
    }

    private User other(long id) {
        User u = s.live(id);
        if (u == null) throw fail(4003, "用户不存在或已注销");
        return u;
    }

    private static String validPhone(String phone) {
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) throw fail(4001, "请输入正确的手机号");
        return phone.trim();
    }

    private static boolean isGender(String g) {
        for (String x : GENDERS) if (x.equals(g)) return true;
        return false;
    }

    private static int length(String text) {
        return text.codePointCount(0, text.length());
    }

    private Map<String, Object> page(List<Map<String, Object>> all, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1 || size > 100) size = 20;
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        List<Map<String, Object>> items = new ArrayList<>(all.subList(from, to));
        return m("next_page", to < all.size() ? page + 1 : 0, "page_size", size, "page", page,
                "total_count", all.size(), "data", items, "list", items);
    }

    private void requireManager(User me) {
        if (!me.manager) throw fail(4004, "没有管理权限");
    }

    // ------------------------------------------------------------------ routes

    private void on(String method, String name, boolean auth, boolean signed, Handler h) {
        routes.put(name, new Route(method, auth, signed, h));
    }

    private void routes() {
        // no auth
        on("POST", "checkappupdate", false, true, this::checkAppUpdate);
        on("POST", "login", false, false, this::loginOneKey);
        on("POST", "logincode", false, true, this::loginCode);
        on("POST", "sendsms", false, true, this::sendSms);
        on("POST", "uploadidfa", false, true, this::uploadOaid);
        on("POST", "bindingdevice", true, true, this::bindDevice);
        on("POST", "ossauth", false, false, this::ossAuth);
        on("GET", "configs", false, false, this::configs);
        on("GET", "citylist", false, false, this::cityList);
        // account
        on("GET", "refresh_token", true, false, r -> token(r.me));
        on("POST", "userprofile", true, false, r -> s.userJson(r.me, r.me, vipFlag()));
        on("POST", "userupdate", true, false, this::userUpdate);
        on("POST", "otheruserprofile", true, false, r -> s.userJson(other(r.id("user_id")), r.me, vipFlag()));
        on("POST", "updatesecurity", true, false, this::updateSecurity);
        on("POST", "userhide", true, false, this::userHide);
        on("GET", "userstat", true, false, r -> m("is_hide", r.me.isHide));
        on("POST", "modifyphone", true, false, this::modifyPhone);
        on("GET", "logout", true, false, r -> { r.me.sid = 0; return ""; });
        on("GET", "deleteaccount", true, false, this::deleteAccount);
        on("POST", "suggestion", true, false, this::suggestion);
        on("POST", "reportuser", true, false, this::reportUser);
        on("POST", "invite", true, false, this::invite);
        on("POST", "invitecode", true, false, this::inviteCode);
        on("POST", "getuservinfosbyimuid", true, false, this::vipInfosByImId);
        on("GET", "appconfig", true, false, this::appConfig);
        // relations
        on("POST", "userfollow", true, false, this::follow);
        on("POST", "userfollowdel", true, false, this::unfollow);
        on("POST", "friendslist", true, false, r -> users(r, s.friends(r.me)));
        on("POST", "followmeusers", true, false, r -> users(r, byFollowTime(s.fans(r.me), r.me, false)));
        on("POST", "mefollowusers", true, false, r -> users(r, byFollowTime(s.followees(r.me), r.me, true)));
        on("POST", "userblacklist", true, false, this::blackList);
        on("POST", "userblack", true, false, this::black);
        on("POST", "userblackcheck", true, false, r -> r.me.blocked.containsKey(r.id("black_user_id")) ? 0 : 1);
        on("GET", "friend", true, false, this::chatCheck);
        on("POST", "usernearby1", true, false, this::nearby);
        // media
        on("POST", "usermedias", true, false, this::medias);
        on("POST", "updatemedia", true, false, this::updateMedia);
        on("POST", "topmedia", true, false, this::topMedia);
        on("POST", "deletemedia", true, false, this::deleteMedia);
        // VIP and payment
        on("GET", "vipconfig", true, false, r -> vipConfig(r, false));
        on("GET", "vipconfig/experience", true, false, r -> vipConfig(r, true));
        on("POST", "myvipcard", true, false, this::myVipCard);
        on("POST", "wxgoodprepay", true, false, this::prepay);
        on("POST", "wxcheckorder", true, false, this::checkOrder);
        // bottles
        on("GET", "getbottleconfig", true, false, this::bottleConfig);
        on("POST", "getbottles", true, false, this::userBottles);
        on("POST", "getbottle1", true, false, this::getBottle);
        on("POST", "sendbottle", true, false, this::sendBottle);
        on("POST", "readbottle", true, false, this::readBottle);
        on("POST", "recordreplybottle", true, false, this::replyBottle);
        on("POST", "reportbottle", true, false, this::reportBottle);
        on("POST", "delmybottle", true, false, this::deleteBottle);
        on("POST", "wantmorebottles", true, false, this::wantMore);
        on("POST", "getwinecabinet", true, false, this::cabinet);
        // management (is_manager accounts)
        on("POST", "banaccount", true, false, this::ban);
        on("POST", "tagaccounttype", true, false, this::tagAccount);
        on("POST", "modifyaccountinfo", true, false, this::resetAccountInfo);
    }

    // ------------------------------------------------------------------ no-auth endpoints

    private Object checkAppUpdate(Req r) {
        int code = r.num("app_version_code", 0);
        boolean newer = s.latestCode > code;
        return m("apk_url", root() + "files/xidi-" + s.latestName + ".apk",
                "new_version", s.latestName,
                "update_content", newer ? s.latestContent : "",
                "update_type", newer ? s.latestType : "none");
    }

    private Object sendSms(Req r) {
        String phone = validPhone(r.str("phone"));
        long now = System.currentTimeMillis();
        Store.Sms old = s.sms.get(phone);
        if (old != null && now - old.sentAt < Store.MIN) throw fail(4006, "验证码发送太频繁，请60秒后再试");
        Store.Sms x = new Store.Sms();
        x.code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        x.sentAt = now;
        s.sms.put(phone, x);
        s.lastCodes.put(phone, x.code);
        System.out.println("[sms] " + phone + " code " + x.code);
        return "验证码已发送";
    }

    private void useCode(String phone, String code) {
        Store.Sms x = s.sms.get(phone);
        if (x == null) throw fail(4007, "请先获取验证码");
        if (System.currentTimeMillis() - x.sentAt > 5 * Store.MIN) {
            s.sms.remove(phone);
            throw fail(4007, "验证码已过期，请重新获取");
        }
        if (!x.code.equals(code == null ? "" : code.trim())) {
            if (++x.tries >= 5) s.sms.remove(phone);
            throw fail(4007, "验证码错误，请重新输入");
        }
        s.sms.remove(phone);
    }

    private Map<String, Object> signIn(String phone) {
        User u = s.byPhone(phone);
        if (u == null) u = s.create(phone);
        if (s.banned(u)) {
            throw fail(4008, u.bannedUntil == Long.MAX_VALUE ? "该账号已被永久封禁"
                    : "该账号已被封禁至" + Store.fmt("yyyy-MM-dd HH:mm", u.bannedUntil));
        }
        u.sid = s.nextSid++;
        u.lastActiveAt = System.currentTimeMillis();
        return token(u);
    }

    private Object loginCode(Req r) {
        String phone = validPhone(r.str("phone"));
        useCode(phone, r.need("code"));
        return signIn(phone);
    }

    /** One-key sign-in: the sign-in stand-in's token carries the phone; otherwise the gyuid maps to one. */
    private Object loginOneKey(Req r) {
        String gyuid = r.need("gyuid"), token = r.need("token");
        Matcher mt = PHONE.matcher(token);
        String phone = mt.find() ? mt.group() : String.format(Locale.ROOT, "19%09d", Math.abs((long) gyuid.hashCode()) % 1_000_000_000L);
        return signIn(phone);
    }

    private Object uploadOaid(Req r) {
        s.oaids.put(r.need("oaid"), System.currentTimeMillis());
        return "";
    }

    /** The logged-in user's device (oaid), kept per user. */
    private Object bindDevice(Req r) {
        String oaid = r.need("oaid");
        if (!s.oaids.containsKey(oaid)) s.oaids.put(oaid, System.currentTimeMillis());
        r.me.oaid = oaid;
        return "";
    }

    private Object ossAuth(Req r) {
        Store.Cred c = new Store.Cred();
        String ak = "STS." + randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 20);
        c.secret = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 30);
        c.token = "CAIS" + randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", 80);
        c.expiresAt = System.currentTimeMillis() + ossLifetimeMs;
        s.creds.put(ak, c);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String endpoint = root().substring(0, root().length() - 1);
        return m("access_key_id", ak,
                "access_key_secret", c.secret,
                "security_token", c.token,
                "end_point", endpoint,
                "bucket_name", BUCKET,
                "host_name", endpoint + "/" + BUCKET,
                "expiration", gmt.format(new Date(c.expiresAt)));
    }

    private Object configs(Req r) {
        return m("about_us", root() + "h5/about_us.html",
                "privacy_protocol", root() + "h5/privacy_protocol.html",
                "service_protocol", root() + "h5/service_protocol.html",
                "youth_story", root() + "h5/youth_story.html",
                "service_is_update", 0,
                "privacy_is_update", 0);
    }

    private static final String[][] CITIES = {
            {"北京市", "北京市"}, {"上海市", "上海市"}, {"天津市", "天津市"}, {"重庆市", "重庆市"},
            {"广东省", "广州市", "深圳市", "珠海市", "东莞市", "佛山市"},
            {"浙江省", "杭州市", "宁波市", "温州市", "绍兴市"},
            {"江苏省", "南京市", "苏州市", "无锡市", "常州市"},
            {"四川省", "成都市", "绵阳市", "宜宾市"},
            {"湖北省", "武汉市", "宜昌市", "襄阳市"},
            {"湖南省", "长沙市", "株洲市", "岳阳市"},
            {"陕西省", "西安市", "咸阳市", "宝鸡市"},
            {"山东省", "济南市", "青岛市", "烟台市"},
            {"福建省", "福州市", "厦门市", "泉州市"},
    };

    private Object cityList(Req r) {
        List<Object> provinces = new ArrayList<>();
        for (String[] p : CITIES) {
            List<Object> cities = new ArrayList<>();
            for (int i = 1; i < p.length; i++) cities.add(m("name", p[i]));
            provinces.add(m("children", cities, "name", p[0]));
        }
        return m("children", provinces, "name", "中国");
    }

    // ------------------------------------------------------------------ account

    private Object userUpdate(Req r) {
        User me = r.me;
        boolean any = false;
        if (r.has("nick_name")) {
            String n = r.str("nick_name").trim();
            if (n.isEmpty() || length(n) > 16) throw fail(4001, "昵称需为1-16个字");
            me.nickname = n;
            any = true;
        }
        if (r.has("gender_str")) {
            String g = r.str("gender_str").trim();
            if (!isGender(g)) throw fail(4001, "请选择正确的属性");
            if (!me.genderStr.isEmpty() && !me.genderStr.equals(g)) me.genderChanged = true;
            me.genderStr = g;
            any = true;
        }
        if (r.has("avatar")) {
            me.avatar = r.str("avatar").trim();
            any = true;
        }
        if (r.has("want_genders")) {
            List<String> want = r.list("want_genders");
            for (String g : want) if (!isGender(g)) throw fail(4001, "请选择正确的想认识的人");
            me.wantGenders = new ArrayList<>(new java.util.LinkedHashSet<>(want));
            any = true;
        }
        if (r.has("province") || r.has("city")) {
            String p = r.str("province", "").trim(), c = r.str("city", "").trim();
            if (p.isEmpty() || c.isEmpty()) throw fail(4001, "请选择您的所在地");
            me.province = p;
            me.city = c;
            me.district = r.str("district", "").trim();
            any = true;
        }
        if (r.has("birthday")) {
            String b = r.str("birthday").trim();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setLenient(false);
            f.setTimeZone(Store.CN);
            try {
                if (!b.matches("\\d{4}-\\d{2}-\\d{2}") || f.parse(b).getTime() > System.currentTimeMillis()) throw new IllegalArgumentException();
            } catch (Exception e) {
                throw fail(4001, "请选择正确的出生日期");
            }
            me.birthday = b;
            any = true;
        }
        if (r.has("introduction")) {
            String i = r.str("introduction").trim();
            if (length(i) > 100) throw fail(4001, "个人介绍最多100个字");
            me.intro = i;
            any = true;
        }
        if (r.has("cover_img")) {
            me.coverImg = r.str("cover_img").trim();
            any = true;
        }
        if (!any) throw fail(4001, "没有需要修改的资料");
        return m("user_id", me.id);
    }

    private Object updateSecurity(Req r) {
        User me = r.me;
        int on = r.num("is_security_on", -1);
        if (on != 0 && on != 1) throw fail(4001, "参数错误 is_security_on");
        String code = r.str("security_code", "").trim();
        if (on == 0) {
            me.isSecurityOn = 0;
            return "";
        }
        if (Store.vipKind(me) < 1) throw needVip("应用锁是VIP特权，开通VIP后即可使用", "需要小酒馆VIP");
        if (code.length() < 6 || code.length() > 16) throw fail(4001, "应用锁密码需为6-16位");
        me.isSecurityOn = 1;
        me.securityCode = code;
        return "";
    }

    private Object userHide(Req r) {
        int state = r.num("state", -1);
        if (state != 0 && state != 1) throw fail(4001, "参数错误 state");
        if (state == 1 && Store.vipKind(r.me) < 10) throw needVip("开通年VIP后就可以在附近隐身啦", "需要小酒馆年VIP");
        r.me.isHide = state;
        return "";
    }

    private Object modifyPhone(Req r) {
        User me = r.me;
        String phone = validPhone(r.str("new_phone"));
        if (phone.equals(me.phone)) throw fail(4005, "新手机号与当前手机号相同");
        if (s.byPhone(phone) != null) throw fail(4005, "该手机号已被其他账号使用");
        useCode(phone, r.need("code"));
        me.phone = phone;
        me.sid = 0;
        return "";
    }

    private Object deleteAccount(Req r) {
        User me = r.me;
        me.deleted = true;
        me.sid = 0;
        for (User u : s.users.values()) u.following.remove(me.id);
        me.following.clear();
        for (Bottle b : s.bottles.values()) if (b.ownerId == me.id) b.deleted = true;
        return "";
    }

    private Object suggestion(Req r) {
        String text = r.str("suggestion", "").trim();
        if (text.isEmpty()) throw fail(4001, "请输入反馈内容");
        if (length(text) > 500) throw fail(4001, "反馈内容最多500个字");
        s.feedback.add(m("user_id", r.me.id, "suggestion", text, "at", System.currentTimeMillis()));
        return "";
    }

    private Object reportUser(Req r) {
        String key = null;
        for (String k : new String[]{"report_user_id", "reported_user_id", "user_id"}) if (r.has(k)) key = k;
        if (key == null) throw fail(4001, "缺少参数 report_user_id");
        User target = other(r.id(key));
        if (target.id == r.me.id) throw fail(4001, "不能举报自己");
        Map<String, Object> report = m("user_id", r.me.id, "report_user_id", target.id, "at", System.currentTimeMillis());
        for (Map.Entry<String, JsonElement> kv : r.p.entrySet()) {
            if (!report.containsKey(kv.getKey()) && !"sign".equals(kv.getKey())) report.put(kv.getKey(), render(kv.getValue()));
        }
        s.reports.add(report);
        return "举报成功";
    }

    private Object invite(Req r) {
        User me = r.me;
        List<Object> invited = new ArrayList<>();
        for (User u : s.users.values()) {
            if (!u.deleted && u.invitedBy == me.id) {
                invited.add(m("user_id", String.valueOf(u.id), "im_user_id", "hole_" + u.id, "avatar", u.avatar,
                        "created", Store.fmt("yyyy-MM-dd", u.invitedAt), "gender", u.genderStr, "nickname", u.nickname));
            }
        }
        List<Object> show = new ArrayList<>();
        for (User u : s.users.values()) {
            User by = u.invitedBy == 0 ? null : s.users.get(u.invitedBy);
            if (by != null && !u.deleted) show.add(m("invite_user", u.nickname, "inviter", by.nickname));
        }
        Collections.reverse(show);
        List<Object> conf = new ArrayList<>();
        conf.add(m("invite_user", "3", "vip_day", "7天"));
        conf.add(m("invite_user", "10", "vip_day", "30天"));
        conf.add(m("invite_user", "30", "vip_day", "365天"));
        return m("avatar", me.avatar,
                "invite_code", me.inviteCode,
                "invite_list", invited,
                "invite_show", show.size() > 10 ? show.subList(0, 10) : show,
                "invite_user_id", String.valueOf(me.invitedBy),
                "invite_vip_conf", conf,
                // rewards are shown as tiers only; this stand-in grants no VIP for invites
                "invite_vip_desc", m("gain_vip", "-1", "invite_user", String.valueOf(invited.size()), "net_invite_vip", "-1"),
                "invite_vip_img", m("download_url", root() + "h5/download.html?invite_code=" + me.inviteCode,
                        "app_url_qrcode", img("qrcode"),
                        "invite_vip_image", img("invite_vip"),
                        "invite_vip_pop_image", img("invite_pop"),
                        "share_icon", img("share_icon")),
                "nickName", me.nickname,
                "user_id", String.valueOf(me.id));
    }

    private Object inviteCode(Req r) {
        User me = r.me;
        String code = r.need("invite_code");
        if (me.invitedBy != 0) throw fail(4005, "你已经绑定过邀请码了");
        User by = s.byInvite(code);
        if (by == null) throw fail(4003, "邀请码不存在");
        if (by.id == me.id) throw fail(4001, "不能填写自己的邀请码");
        if (by.invitedBy == me.id) throw fail(4001, "不能互相填写邀请码");
        me.invitedBy = by.id;
        me.invitedAt = System.currentTimeMillis();
        return "绑定成功";
    }

    private Object vipInfosByImId(Req r) {
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        for (String raw : r.need("im_user_ids").split(",")) {
            String key = raw.trim();
            User u = imUser(key.startsWith("c2c_") ? key.substring(4) : key);
            if (u == null) continue;
            int rel = s.relation(r.me, u), vip = Store.vipKind(u);
            out.put(key, m("relation", rel, "user_gender", Store.genderInt(u.genderStr), "gender_str", u.genderStr,
                    "user_id", u.id, "is_manager", u.manager ? 1 : 0, "vip_flag_img", vip > 0 ? vipFlag() : "",
                    "relation_str", Store.relationStr(rel), "vip_kind", vip));
        }
        return m("user_vip_infos", out);
    }

    private Object appConfig(Req r) {
        List<Object> banners = new ArrayList<>();
        banners.add(m("image", img("banner_1"), "link", root() + "h5/vip_intro.html", "title", "小酒馆VIP特权"));
        banners.add(m("image", img("banner_2"), "link", root() + "h5/bottle_guide.html", "title", "漂流瓶玩法"));
        return m("banners", banners, "chat_has_next_message", 0, "next_message_image", "", "next_message_title", "");
    }

    // ------------------------------------------------------------------ relations

    private List<User> byFollowTime(List<User> list, final User me, final boolean mine) {
        List<User> out = new ArrayList<>(list);
        Collections.sort(out, (a, b) -> Long.compare(
                mine ? me.following.get(b.id) : b.following.get(me.id),
                mine ? me.following.get(a.id) : a.following.get(me.id)));
        return out;
    }

    private Object users(Req r, List<User> list) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (User u : list) all.add(s.userJson(u, r.me, vipFlag()));
        return page(all, r.num("page", 1), r.num("page_size", 20));
    }

    private Object follow(Req r) {
        User target = other(r.id("user_id"));
        if (target.id == r.me.id) throw fail(4001, "不能关注自己");
        if (r.me.blocked.containsKey(target.id)) throw fail(4004, "你已将对方加入黑名单");
        if (target.blocked.containsKey(r.me.id)) throw fail(4004, "对方已将你加入黑名单");
        if (!r.me.following.containsKey(target.id)) r.me.following.put(target.id, s.uniqueMs());
        return "关注成功";
    }

    private Object unfollow(Req r) {
        r.me.following.remove(other(r.id("user_id")).id);
        return "已取消关注";
    }

    private Object blackList(Req r) {
        final User me = r.me;
        List<Long> ids = new ArrayList<>(me.blocked.keySet());
        Collections.sort(ids, (a, b) -> Long.compare(me.blocked.get(b), me.blocked.get(a)));
        Long before = null;
        String start = r.str("start_date");
        if (start != null && !start.trim().isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
                f.setTimeZone(Store.CN);
                before = f.parse(start.trim()).getTime();
            } catch (Exception e) {
                throw fail(4001, "参数错误 start_date");
            }
        }
        int size = r.num("page_size", 20);
        if (size < 1 || size > 100) size = 20;
        List<Object> out = new ArrayList<>();
        Long last = null;
        for (Long id : ids) {
            long since = me.blocked.get(id);
            User u = s.live(id);
            if (u == null || (before != null && since >= before)) continue;
            if (out.size() == size) break;
            out.add(s.userJson(u, me, vipFlag()));
            last = since;
        }
        return m("black_users", out, "next_start_date", last == null ? null : Store.fmt("yyyy-MM-dd HH:mm:ss.SSS", last));
    }

    private Object black(Req r) {
        User me = r.me, target = other(r.id("black_user_id"));
        int type = r.num("type", 1);
        if (target.id == me.id) throw fail(4001, "不能拉黑自己");
        if (type == 1) {
            if (!me.blocked.containsKey(target.id)) me.blocked.put(target.id, s.uniqueMs());
            me.following.remove(target.id);
            target.following.remove(me.id);
            return "已加入黑名单";
        }
        if (type == 2) {
            me.blocked.remove(target.id);
            return "已移出黑名单";
        }
        throw fail(4001, "参数错误 type");
    }

    /** May the caller send a message to uid? Non-VIP users may open chats with 5 new people a day. */
    private Object chatCheck(Req r) {
        return checkChat(r.me, other(r.id("uid")));
    }

    private Object checkChat(User me, User target) {
        if (target.id == me.id) throw fail(4001, "不能和自己聊天哦");
        if (me.blocked.containsKey(target.id)) throw fail(120101, "你已将对方加入黑名单，无法发送消息");
        if (target.blocked.containsKey(me.id)) throw fail(120102, "对方已将你加入黑名单，无法发送消息");
        if (s.banned(target)) throw fail(120103, "对方账号异常，暂时无法聊天");
        String pair = Store.pair(me.id, target.id);
        if (!s.chatPairs.contains(pair) && s.relation(me, target) != 3 && Store.vipKind(me) < 1) {
            if (s.count(me.id, "new_chat") >= Store.NEW_CHATS_PER_DAY) {
                throw new Fail(120001, "非VIP用户每天最多和" + Store.NEW_CHATS_PER_DAY + "位新朋友聊天，开通VIP解除限制", "解除聊天限制");
            }
            s.bump(me.id, "new_chat");
        }
        s.chatPairs.add(pair);
        return "hole_" + target.id;
    }

    private Object nearby(Req r) {
        final User me = r.me;
        Float lat = r.flt("lat"), lng = r.flt("lng");
        if (lat != null && lng != null) {
            me.lat = lat;
            me.lng = lng;
        }
        String city = r.str("city", "").trim(), gender = r.str("gender_str", "").trim(), age = r.str("age", "").trim();
        boolean anyCity = city.isEmpty() || "全国".equals(city);
        if (!anyCity && !city.equals(me.city) && Store.vipKind(me) < 10) {
            throw new Fail(1300, "开通年VIP可无限切换城市哦~", "需要小酒馆年VIP");
        }
        int min = 0, max = Integer.MAX_VALUE;
        if (!age.isEmpty()) {
            Matcher mt = Pattern.compile("(\\d+)(?:-(\\d+)|\\+)").matcher(age);
            if (!mt.matches()) throw fail(4001, "参数错误 age");
            min = Integer.parseInt(mt.group(1));
            if (mt.group(2) != null) max = Integer.parseInt(mt.group(2));
        }
        long now = System.currentTimeMillis();
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.deleted || u.id == me.id || !Store.complete(u) || u.isHide == 1 || s.banned(u)) continue;
            if (s.blockedEither(me.id, u.id)) continue;
            if (!anyCity && !city.equals(u.city)) continue;
            if (!gender.isEmpty() && !gender.equals(u.genderStr)) continue;
            int a = Store.age(u);
            if (!age.isEmpty() && (a < min || a > max)) continue;
            if (r.num("vip", 0) == 1 && Store.vipKind(u) < 1) continue;
            if (r.num("online", 0) == 1 && now - u.lastActiveAt > 10 * Store.MIN) continue;
            if (r.num("new", 0) == 1 && now - u.createdAt > 72 * Store.HOUR) continue;
            found.add(u);
        }
        Collections.sort(found, (a, b) -> {
            if (me.lat != null) {
                double da = a.lat == null ? Double.MAX_VALUE : Store.km(me.lat, me.lng, a.lat, a.lng);
                double db = b.lat == null ? Double.MAX_VALUE : Store.km(me.lat, me.lng, b.lat, b.lng);
                if (da != db) return Double.compare(da, db);
            }
            if (a.lastActiveAt != b.lastActiveAt) return Long.compare(b.lastActiveAt, a.lastActiveAt);
            return Long.compare(a.id, b.id);
        });
        List<Map<String, Object>> all = new ArrayList<>();
        for (User u : found) {
            String dist = "";
            if (me.lat != null && u.lat != null) {
                double km = Store.km(me.lat, me.lng, u.lat, u.lng);
                dist = km < 1 ? "<1km" : String.format(Locale.ROOT, "%.1fkm", km);
            }
            StringBuilder photos = new StringBuilder();
            for (Media x : s.sortedMedias(u)) photos.append(photos.length() == 0 ? "" : "\n").append(x.url);
            int a = Store.age(u);
            all.add(m("id", u.id, "avatar", u.avatar, "nickname", u.nickname, "introduction", u.intro,
                    "gender_str", u.genderStr, "user_age", Math.max(a, 0), "user_distance", dist, "phone", "",
                    "nearby", dist, "nearby_recommend", "", "user_vip_kind", Store.vipKind(u),
                    "user_is_new", now - u.createdAt <= 72 * Store.HOUR ? 1 : 0,
                    "user_create_duration", (now - u.createdAt) / Store.HOUR,
                    "city", u.city,
                    "user_local", u.province.isEmpty() ? u.city : u.province + "·" + u.city,
                    "user_online", now - u.lastActiveAt <= 10 * Store.MIN ? 1 : 0,
                    "user_open_duration", (now - u.lastActiveAt) / Store.MIN,
                    "user_photo", photos.toString()));
        }
        return page(all, r.num("page", 1), r.num("perpage", 10));
    }

    // ------------------------------------------------------------------ media

    private Object medias(Req r) {
        User u = other(r.id("user_id"));
        List<Object> list = new ArrayList<>();
        for (Media x : s.sortedMedias(u)) list.add(m("is_top", x.isTop, "url", x.url));
        return m("medias", list, "user_id", String.valueOf(u.id));
    }

    private Object updateMedia(Req r) {
        User me = r.me;
        List<String> urls = r.list("media_urls");
        if (urls.isEmpty()) throw fail(4001, "请选择要上传的图片");
        List<String> add = new ArrayList<>();
        for (String url : urls) {
            if (url.startsWith(root() + BUCKET + "/") && !s.objects.containsKey("/" + url.substring(root().length()))) {
                throw fail(4003, "图片不存在，请重新上传");
            }
            boolean have = add.contains(url);
            for (Media x : me.medias) have |= x.url.equals(url);
            if (!have) add.add(url);
        }
        if (me.medias.size() + add.size() > Store.MAX_MEDIAS) throw fail(4009, "为了让形象照质量更高，目前只允许上传9张~");
        for (String url : add) {
            Media x = new Media();
            x.url = url;
            x.at = System.currentTimeMillis();
            me.medias.add(x);
        }
        return null;
    }

    /** The media with this URL: the caller's own, or anyone's for a manager. */
    private Object[] findMedia(Req r) {
        String url = r.need("media_url");
        for (User u : s.users.values()) {
            if (u.id != r.me.id && !r.me.manager) continue;
            for (Media x : u.medias) if (x.url.equals(url)) return new Object[]{u, x};
        }
        throw fail(4003, "图片不存在");
    }

    private Object topMedia(Req r) {
        Object[] found = findMedia(r);
        int top = r.num("is_top", 1);
        if (top != 0 && top != 1) throw fail(4001, "参数错误 is_top");
        if (top == 1) for (Media x : ((User) found[0]).medias) x.isTop = 0;
        ((Media) found[1]).isTop = top;
        return top == 1 ? "已置顶" : "已取消置顶";
    }

    private Object deleteMedia(Req r) {
        Object[] found = findMedia(r);
        ((User) found[0]).medias.remove(found[1]);
        return "已删除";
    }

    // ------------------------------------------------------------------ VIP and payment

    private Object vipConfig(Req r, boolean experience) {
        List<Object> goods = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        items.add(m("des", "不限次数捞瓶子", "img", img("vip_item_1"), "title", "无限捞瓶"));
        items.add(m("des", "开通后可无限切换城市", "img", img("vip_item_2"), "title", "切换城市"));
        items.add(m("des", "在附近的人中隐身", "img", img("vip_item_3"), "title", "隐身模式"));
        items.add(m("des", "给你的小酒馆上把锁", "img", img("vip_item_4"), "title", "应用锁"));
        for (Object[] g : Store.GOODS) {
            boolean trial = (Integer) g[0] == 4;
            if (trial != experience) continue;
            goods.add(m("good", m("buy_button_title", "立即开通", "buy_des", "微信支付", "good_title", g[1],
                            "original_price", String.valueOf(Integer.parseInt((String) g[2]) * 2),
                            "price_desc", "¥" + g[2], "sell_price", g[2], "sell_promotion_title", null,
                            "vip_good_id", g[0]),
                    "vip_items", items, "vip_selected_index", 0));
        }
        int vip = Store.vipKind(r.me);
        return m("is_forever_vip", vip >= 100 ? 1 : 0, "is_vip", vip > 0 ? 1 : 0, "vip_goods", goods,
                "vip_selected_good", 0, "vip_sub_title", "开通VIP，解锁全部特权");
    }

    private Object myVipCard(Req r) {
        User me = r.me;
        int vip = Store.vipKind(me);
        String exp = vip <= 0 ? "" : vip >= 100 || me.vipUntil == 0 ? "永久有效" : Store.fmt("yyyy-MM-dd", me.vipUntil) + "到期";
        int vipCount = 0;
        for (User u : s.users.values()) if (!u.deleted && Store.vipKind(u) > 0) vipCount++;
        return m("is_audit", 0, "is_buyed_vip", me.boughtVip ? 1 : 0, "vip_flag_img", vip > 0 ? vipFlag() : "",
                "vip_kind", vip,
                "vipcard", m("buy_button_promotion_title", "", "buy_button_title", vip > 0 ? "续费VIP" : "开通VIP",
                        "card_bg_img", img("vip_card"), "vip_avatars_img", img("vip_avatars"),
                        "vip_des", vip > 0 ? "尊贵的小酒馆VIP" : "开通VIP，解锁全部特权", "vip_exp_date", exp,
                        "vip_no", vip > 0 ? String.format(Locale.ROOT, "NO.%06d", me.id) : "",
                        "vip_num", "已有" + vipCount + "位VIP"));
    }

    private Object prepay(Req r) {
        User me = r.me;
        Order o = new Order();
        if (r.has("sell_bottle_id")) {
            String sb = r.need("sell_bottle_id");
            if (!sb.startsWith("sell_bottle_")) throw fail(4001, "参数错误 sell_bottle_id");
            Bottle b;
            try {
                b = s.bottles.get(Long.parseLong(sb.substring(12)));
            } catch (NumberFormatException e) {
                throw fail(4001, "参数错误 sell_bottle_id");
            }
            if (b == null || !Store.alive(b) || !"sell_photos".equals(b.type)) throw fail(4003, "瓶子不存在或已消失");
            if (b.ownerId == me.id) throw fail(4001, "不能购买自己的瓶子");
            if (b.buyers.contains(me.id)) throw fail(4005, "你已经购买过了");
            o.kind = "sell_bottle";
            o.bottleId = b.id;
            o.amount = b.price;
        } else if (r.has("vip_good_id")) {
            Object[] g = Store.good(r.num("vip_good_id", 0));
            if (g == null) throw fail(4003, "商品不存在");
            if (Store.vipKind(me) >= 100) throw fail(4005, "你已经是永久VIP");
            o.kind = "vip";
            o.goodId = (Integer) g[0];
            o.amount = Integer.parseInt((String) g[2]);
        } else {
            throw fail(4001, "缺少参数 sell_bottle_id");
        }
        long now = System.currentTimeMillis();
        o.uuid = "XD" + Store.fmt("yyyyMMddHHmmss", now) + randomText("0123456789", 8);
        o.userId = me.id;
        o.createdAt = now;
        o.prepayId = "wx" + Store.fmt("ddHHmmss", now) + randomText("0123456789abcdef", 24);
        o.nonce = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 32);
        s.orders.put(o.uuid, o);
        String ts = String.valueOf(now / 1000L);
        String sign = md5Hex(("appid=" + WX_APP_ID + "&noncestr=" + o.nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                + "&prepayid=" + o.prepayId + "&timestamp=" + ts + "&key=" + wxKey).getBytes(StandardCharsets.UTF_8))
                .toUpperCase(Locale.ROOT);
        return m("nonceStr", o.nonce, "package", "Sign=WXPay", "partnerId", WX_PARTNER_ID, "prepayId", o.prepayId,
                "sign", sign, "timeStamp", ts, "trade_no", o.uuid);
    }

    private Object checkOrder(Req r) {
        Order o = s.orders.get(r.need("order_uuid"));
        if (o == null || o.userId != r.me.id) throw fail(4003, "订单不存在");
        if (o.paid && !o.applied) {
            o.applied = true;
            if ("sell_bottle".equals(o.kind)) {
                Bottle b = s.bottles.get(o.bottleId);
                b.buyers.add(o.userId);
                s.chatPairs.add(Store.pair(o.userId, b.ownerId));
            } else {
                Object[] g = Store.good(o.goodId);
                User u = r.me;
                int kind = (Integer) g[3], days = (Integer) g[4];
                boolean forever = Store.vipKind(u) >= 100 || days == 0;
                long base = Math.max(System.currentTimeMillis(), u.vipUntil);
                u.vipKind = forever ? 100 : Math.max(Store.vipKind(u), kind);
                u.vipUntil = forever ? 0 : base + days * Store.DAY;
                u.boughtVip = true;
            }
        }
        return m("auto_renew_message", "", "dealed_iap_number", o.applied ? 1 : 0, "is_pay_succeed", o.paid ? 1 : 0,
                "need_deal_iap_number", 1, "pay_message", o.paid ? "支付成功" : "订单尚未支付，请完成支付后重试");
    }

    // ------------------------------------------------------------------ bottles

    private Map<String, Object> typeJson(BType t) {
        String[] group = Store.GROUPS.get(t.group);
        return m("bottle_next_num", s.nextNum(t.type), "bottle_type", t.type, "group_type", t.group,
                "bottle_type_img", img("type_" + t.type), "bottle_type_img2", img("type2_" + t.type),
                "bottle_type_name", t.name, "tag_img", t.game.isEmpty() ? null : img("tag_" + t.type),
                "interaction_type", t.game, "content_extra_type", t.extra, "send_content_tip", t.tip,
                "group_title_2", group[1], "title", "", "content_max_image_num", t.maxImg,
                "content_min_image_num", t.minImg, "prices", new ArrayList<>(t.prices),
                "wx_tips", t.prices.isEmpty() ? "" : "填写你的微信号，买家付款后可以加你");
    }

    private Object bottleConfig(Req r) {
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, String[]> g : Store.GROUPS.entrySet()) {
            List<Object> types = new ArrayList<>();
            for (BType t : Store.TYPES) if (t.group.equals(g.getKey())) types.add(typeJson(t));
            groups.add(m("bottle_types", types, "group_title", g.getValue()[0], "group_title_2", g.getValue()[1],
                    "group_type", g.getKey()));
        }
        boolean vip = Store.vipKind(r.me) > 0;
        return m("bottle_groups", groups,
                "nav_sub_title", vip ? "VIP每天可以丢任意多个瓶子" : "每种瓶子每天可以丢" + Store.SEND_PER_TYPE_PER_DAY + "个",
                "send_bottle_notice", "瓶子会在7天后自动消失，被超过5人举报的瓶子也会消失，请文明交友");
    }

    private Bottle bottle(long id) {
        Bottle b = s.bottles.get(id);
        if (b == null || !Store.alive(b)) throw fail(4003, "瓶子不存在或已消失");
        return b;
    }

    private Object userBottles(Req r) {
        User u = other(r.id("user_id"));
        if (u.id != r.me.id && s.blockedEither(r.me.id, u.id)) throw fail(4004, "无法查看对方的瓶子");
        List<Bottle> list = new ArrayList<>();
        for (Bottle b : s.bottles.values()) if (b.ownerId == u.id && Store.alive(b)) list.add(b);
        Collections.reverse(list);
        int page = Math.max(1, r.num("page", 1)), size = 10;
        int from = Math.min(list.size(), (page - 1) * size), to = Math.min(list.size(), from + size);
        List<Object> out = new ArrayList<>();
        for (Bottle b : list.subList(from, to)) out.add(s.bottleJson(b, r.me, false));
        return m("list", out, "more", to < list.size() ? 1 : 0, "page", page);
    }

    private Object getBottle(Req r) {
        User me = r.me;
        if (r.has("b_id") || (!r.has("is_attach") && !r.has("is_next"))) {
            Bottle b = bottle(r.id("bottle_id"));
            if (b.ownerId != me.id && s.blockedEither(me.id, b.ownerId)) throw fail(4004, "无法查看这个瓶子");
            return s.bottleJson(b, me, false);
        }
        if (r.num("is_attach", 0) != 1 && r.num("is_next", 0) != 1) throw fail(4001, "参数错误");
        if (Store.vipKind(me) < 1 && s.count(me.id, "draw") >= Store.DRAWS_PER_DAY) {
            throw needVip("今天的" + Store.DRAWS_PER_DAY + "次捞瓶机会用完啦，开通VIP无限捞瓶", "需要小酒馆VIP");
        }
        List<Bottle> pool = s.findable(me, null);
        if (pool.isEmpty()) throw fail(4003, "海里暂时没有新的瓶子了，晚点再来吧");
        s.bump(me.id, "draw");
        return s.bottleJson(pool.get(0), me, true);
    }

    private Object sendBottle(Req r) {
        User me = r.me;
        BType t = Store.type(r.need("bottle_type"));
        if (t == null || !t.group.equals(r.str("bottle_group_type", t.group))) throw fail(4001, "瓶子类型不存在");
        String content = r.str("content", "").trim();
        if (content.isEmpty()) throw fail(4001, "请填写瓶子内容");
        if (length(content) > 500) throw fail(4001, "瓶子内容最多500个字");
        List<String> images = r.list("images");
        String voice = r.str("voice", "").trim();
        int voiceSec = r.num("voice_sec", 0), price = r.num("price", 0);
        String wx = r.str("wx_num", "").trim();
        if (Store.IMG.equals(t.extra) && (images.size() < t.minImg || images.size() > t.maxImg)) {
            throw fail(4001, "请选择" + (t.minImg == t.maxImg ? String.valueOf(t.minImg) : t.minImg + "-" + t.maxImg) + "张图片");
        }
        if (!Store.IMG.equals(t.extra)) images.clear();
        if (Store.VOICE.equals(t.extra) && (voice.isEmpty() || voiceSec <= 0)) throw fail(4001, "请先录一段语音");
        if (!Store.VOICE.equals(t.extra)) {
            voice = "";
            voiceSec = 0;
        }
        if ("sell_photos".equals(t.game)) {
            if (!t.prices.contains(String.valueOf(price))) throw fail(4001, "请选择正确的价格");
            if (wx.isEmpty()) throw fail(4001, "请填写你的微信号");
        } else {
            price = 0;
            wx = "";
        }
        if (Store.vipKind(me) < 1 && s.count(me.id, "send_" + t.type) >= Store.SEND_PER_TYPE_PER_DAY) {
            throw needVip("今天的" + t.name + "已经丢完啦，开通VIP可以丢更多瓶子", "需要小酒馆VIP");
        }
        Bottle b = putBottle(me, t, content, images, voice, voiceSec, price, wx);
        s.bump(me.id, "send_" + t.type);
        return m("bottle_id", b.id, "bottle_num", b.num);
    }

    private Bottle putBottle(User me, BType t, String content, List<String> images, String voice, int voiceSec,
                             int price, String wx) {
        Bottle b = new Bottle();
        b.id = s.nextBottleId++;
        b.num = s.nextNum(t.type);
        b.style = 1 + (int) (b.id % 6);
        b.ownerId = me.id;
        b.createdAt = System.currentTimeMillis();
        b.groupType = t.group;
        b.type = t.type;
        b.content = content;
        b.images = images;
        b.voice = voice;
        b.voiceSec = voiceSec;
        b.price = price;
        b.wxNum = wx;
        b.vipBottle = Store.vipKind(me) > 0 ? 1 : 0;
        s.bottles.put(b.id, b);
        return b;
    }

    private Object readBottle(Req r) {
        Bottle b = bottle(r.id("bottle_id"));
        if (b.ownerId != r.me.id && b.readers.add(r.me.id)) b.showCount++;
        return null;
    }

    private Object replyBottle(Req r) {
        User me = r.me;
        Bottle b = bottle(r.id("bottle_id"));
        BType t = Store.type(b.type);
        if (b.ownerId == me.id) throw fail(4001, "不可回复自己的瓶子哦");
        if (s.blockedEither(me.id, b.ownerId)) throw fail(4004, "无法回应这个瓶子");
        if (b.vipBottle == 1 && Store.vipKind(me) < 1) throw needVip("这是VIP用户丢出的瓶子，开通VIP即可回应", "需要小酒馆VIP");
        Store.Reply x = new Store.Reply();
        x.userId = me.id;
        x.at = System.currentTimeMillis();
        x.content = r.str("reply_content", "").trim();
        x.imageUrl = r.str("image_url", "").trim();
        x.voiceUrl = r.str("voice_url", "").trim();
        x.voiceSec = r.num("voice_sec", 0);
        if ("sell_photos".equals(t.game)) throw fail(4005, "购买后才能和TA聊天哦");
        if ("pic_game".equals(t.game) && x.imageUrl.isEmpty()) throw fail(4001, "请上传一张照片进行交换");
        if ("voice_game".equals(t.game) && x.voiceUrl.isEmpty()) throw fail(4001, "请录一段语音进行交换");
        if (!"pic_game".equals(t.game) && !"voice_game".equals(t.game) && x.content.isEmpty()) throw fail(4001, "请输入你想对TA说的话");
        b.replies.add(x);
        b.readers.add(me.id);
        s.chatPairs.add(Store.pair(me.id, b.ownerId));
        return null;
    }

    private Object reportBottle(Req r) {
        Bottle b = bottle(r.id("bottle_id"));
        if (b.ownerId == r.me.id) throw fail(4001, "不能举报自己的瓶子");
        b.reporters.add(r.me.id);
        b.readers.add(r.me.id);
        s.reports.add(m("user_id", r.me.id, "bottle_id", b.id, "reason", r.str("reason", ""), "at", System.currentTimeMillis()));
        return null;
    }

    private Object deleteBottle(Req r) {
        Bottle b = bottle(r.id("bottle_id"));
        if (b.ownerId != r.me.id && !r.me.manager) throw fail(4004, "只能删除自己的瓶子");
        b.deleted = true;
        return "已删除";
    }

    private Object wantMore(Req r) {
        User u = other(r.id("user_id"));
        if (u.id == r.me.id) throw fail(4001, "不能呼唤自己哦");
        if (s.blockedEither(r.me.id, u.id)) throw fail(4004, "无法呼唤对方");
        s.wantMore.add(m("user_id", r.me.id, "target_id", u.id, "at", System.currentTimeMillis()));
        return null;
    }

    private Object cabinet(Req r) {
        User me = r.me;
        int cols = 5;
        Map<Integer, String> imgs = new java.util.LinkedHashMap<>();
        for (int i = 1; i <= 6; i++) imgs.put(i, img("bottle_" + i));
        List<Object> slots = new ArrayList<>(), rows = new ArrayList<>();
        for (BType t : Store.TYPES) {
            List<Bottle> list = s.findable(me, t.type);
            for (int i = 0; i < cols; i++) {
                Bottle b = i < list.size() ? list.get(i) : null;
                slots.add(b == null ? m("b_id", -1, "bottle_id", -1) : m("b_id", b.style, "bottle_id", b.id));
            }
            rows.add(m("bottle_next_num", s.nextNum(t.type), "bottle_type", t.type, "bottle_type_img", img("type_" + t.type),
                    "bottle_type_name", t.name, "tag_img", t.game.isEmpty() ? "" : img("tag_" + t.type)));
        }
        boolean vip = Store.vipKind(me) > 0;
        int left = vip ? -1 : Math.max(0, Store.DRAWS_PER_DAY - s.count(me.id, "draw"));
        return m("bottle_imgs", imgs, "cabinet_list_num", cols, "cabinet_row_ids", slots, "left_bottle_num", left,
                "row_bottle_types", rows, "toast_msg", null);
    }

    // ------------------------------------------------------------------ management

    private Object ban(Req r) {
        requireManager(r.me);
        User u = other(r.id("user_id"));
        int hours = r.num("ban_hour", 0);
        if (hours == -1) {
            u.bannedUntil = 0;
            return r.say("已解封");
        }
        if (hours == 9998) {
            u.warnings++;
            return r.say("已警告");
        }
        if (hours == 9999) u.bannedUntil = Long.MAX_VALUE;
        else if (hours > 0) u.bannedUntil = System.currentTimeMillis() + hours * Store.HOUR;
        else throw fail(4001, "参数错误 ban_hour");
        u.sid = 0;
        return r.say("已封禁");
    }

    private Object tagAccount(Req r) {
        requireManager(r.me);
        User u = other(r.id("user_id"));
        String type = r.need("account_type");
        if (!java.util.Arrays.asList("normal", "good", "se", "porn", "ad", "adapp").contains(type)) throw fail(4001, "参数错误 account_type");
        u.accountType = type;
        return r.say("已标记");
    }

    private Object resetAccountInfo(Req r) {
        requireManager(r.me);
        User u = other(r.id("user_id"));
        String what = r.need("modify_param");
        if ("nickname".equals(what)) u.nickname = "用户" + u.id;
        else if ("avatar".equals(what)) u.avatar = "";
        else if ("introduction".equals(what)) u.intro = "";
        else if ("cover_img".equals(what)) u.coverImg = "";
        else throw fail(4001, "参数错误 modify_param");
        return r.say("已修改");
    }

    // ------------------------------------------------------------------ OSS stand-in

    private static void ossError(HttpExchange ex, int status, String code, String message, String extra) throws IOException {
        String requestId = randomText("0123456789ABCDEF", 24);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n"
                + (extra == null ? "" : "  <StringToSign>" + extra.replace("&", "&amp;").replace("<", "&lt;") + "</StringToSign>\n")
                + "</Error>\n";
        Map<String, String> h = new HashMap<>();
        h.put("x-oss-request-id", requestId);
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8), h);
    }

    private void oss(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod(), path = "/" + BUCKET + "/" + key;
        // Reads are served to anyone without checking a signature, whereas OSS asks for one unless
        // the object or its bucket is public-read.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            Store.OssObject o;
            synchronized (s) {
                o = s.objects.get(path);
            }
            if (o == null) {
                ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", null);
                return;
            }
            Map<String, String> h = new HashMap<>();
            h.put("ETag", "\"" + o.etag + "\"");
            h.put("x-oss-request-id", randomText("0123456789ABCDEF", 24));
            send(ex, 200, o.contentType, o.bytes, h);
            return;
        }
        // Only GET, HEAD and PUT are handled; OSS also serves DELETE, POST and other object
        // operations, which get MethodNotAllowed here.
        if (!"PUT".equals(method)) {
            ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", null);
            return;
        }
        Headers in = ex.getRequestHeaders();
        String auth = in.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            ossError(ex, 403, "AccessDenied", "Anonymous access is forbidden for this operation.", null);
            return;
        }
        String ak = auth.substring(4, auth.lastIndexOf(':')), sig = auth.substring(auth.lastIndexOf(':') + 1);
        Store.Cred c;
        synchronized (s) {
            c = s.creds.get(ak);
        }
        if (c == null) {
            ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", null);
            return;
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            ossError(ex, 403, "SecurityTokenExpired", "The security token you provided has expired.", null);
            return;
        }
        if (!c.token.equals(in.getFirst("x-oss-security-token"))) {
            ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid.", null);
            return;
        }
        if (key.isEmpty()) {
            ossError(ex, 400, "InvalidObjectName", "The specified object is not valid.", null);
            return;
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : in.entrySet()) {
            String name = h.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-oss-")) ossHeaders.put(name, h.getValue().get(0).trim());
        }
        // Date only enters the signed string: OSS also refuses a request whose Date is more than
        // 15 minutes from its own clock (RequestTimeTooSkewed), which never happens here.
        StringBuilder toSign = new StringBuilder(method).append('\n')
                .append(orEmpty(in.getFirst("Content-MD5"))).append('\n')
                .append(orEmpty(in.getFirst("Content-Type"))).append('\n')
                .append(orEmpty(in.getFirst("Date"))).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        // The canonical resource is the path alone, so any query string is ignored; OSS appends
        // signed sub-resources such as acl or uploads after the key.
        toSign.append(path);
        String want;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(c.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            want = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!MessageDigest.isEqual(want.getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8))) {
            System.out.println("[oss] signature mismatch for " + path);
            ossError(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", toSign.toString());
            return;
        }
        Store.OssObject o = new Store.OssObject();
        // The body is stored without comparing it with a sent Content-MD5; OSS rejects such a
        // mismatch with InvalidDigest.
        o.bytes = readAll(ex.getRequestBody());
        o.contentType = in.getFirst("Content-Type") == null ? "application/octet-stream" : in.getFirst("Content-Type");
        o.etag = md5Hex(o.bytes).toUpperCase(Locale.ROOT);
        synchronized (s) {
            s.objects.put(path, o);
        }
        System.out.println("[oss] PUT " + path + " " + o.bytes.length + " bytes");
        Map<String, String> h = new HashMap<>();
        h.put("ETag", "\"" + o.etag + "\"");
        h.put("x-oss-request-id", randomText("0123456789ABCDEF", 24));
        // The reply carries only an ETag and a request id, without the x-oss-hash-crc64ecma header
        // that OSS returns for an upload.
        send(ex, 200, null, new byte[0], h);
    }

    private static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    // ------------------------------------------------------------------ pages, images, APK

    private static final String[][] PAGES = {
            {"service_protocol", "用户协议", "欢迎使用小酒馆。使用本应用即表示你同意遵守本协议：文明交友，不发布违法违规内容。"},
            {"privacy_protocol", "隐私协议", "我们仅收集提供服务所必需的信息（手机号、资料、上传的图片与语音），不会向第三方出售你的个人信息。"},
            {"about_us", "关于我们", "小酒馆是一个用漂流瓶认识新朋友的地方。"},
            {"youth_story", "青少年模式", "青少年模式下部分功能不可用。"},
            {"vip_intro", "VIP特权", "无限捞瓶、切换城市、附近隐身、应用锁等特权。"},
            {"bottle_guide", "漂流瓶玩法", "丢一个瓶子，捞一个瓶子，回应你感兴趣的人。"},
            {"download", "下载小酒馆", "扫码或点击链接下载小酒馆App。"},
            {"4_145", "用户协议", "欢迎使用小酒馆。"},
            {"4_146", "用户协议", "欢迎使用小酒馆。"},
            {"4_147", "隐私协议", "我们重视你的隐私。"},
            {"4_148", "邀请说明", "邀请好友注册并填写你的邀请码。"},
    };

    private void page(HttpExchange ex, String name) throws IOException {
        if (name.startsWith("img/") && name.endsWith(".png")) {
            byte[] png;
            synchronized (images) {
                png = images.get(name);
                if (png == null) {
                    png = png(name);
                    images.put(name, png);
                }
            }
            send(ex, 200, "image/png", png, null);
            return;
        }
        for (String[] p : PAGES) {
            if ((p[0] + ".html").equals(name)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head><body><h1>"
                        + p[1] + "</h1><p>" + p[2] + "</p></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
                return;
            }
        }
        send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    /** A small square in a colour taken from the name, so each image URL shows something distinct. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillRect(24, 24, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update package checkappupdate points at: a small zip named after the latest release. */
    private void file(HttpExchange ex, String name) throws IOException {
        String release;
        synchronized (s) {
            release = s.latestName;
        }
        if (!("xidi-" + release + ".apk").equals(name)) {
            send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("assets/release.txt");
        entry.setTime(0L); // a release's package is the same file whenever it is fetched
        zip.putNextEntry(entry);
        zip.write(("xidi " + release + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray(), null);
    }
}
