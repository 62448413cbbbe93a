// Stand-in for GeYan one-key login's GYManager (com.g.gysdk): no operator network here, so pre-login/login fail unless a test calls setOperatorPhone.
package com.g.gysdk;

import android.content.Context;
import android.provider.Settings;

import com.g.gysdk.cta.ELoginThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class GYManager {
    public static final int CODE_SUCCESS = 30000;
    public static final int CODE_NO_OPERATOR = 30005;
    public static final int CODE_NO_PRE_LOGIN = 30006;
    private static final String TOKEN_PREFIX = "gytoken.";
    private static final GYManager INSTANCE = new GYManager();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String operatorPhone;
    private static String operatorCode;

    private String gyuid;
    private String preLoginPhone;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the phone number the operator network reports for this SIM (operator "CM"); null means none. */
    public static void setOperatorPhone(String phone) {
        setOperatorPhone(phone, "CM");
    }

    /** Test hook: as setOperatorPhone(String), with the operator code "CM", "CU" or "CT". */
    public static void setOperatorPhone(String phone, String operator) {
        synchronized (INSTANCE) {
            operatorPhone = phone;
            operatorCode = phone == null ? null : operator;
            INSTANCE.preLoginPhone = null;
        }
    }

    public synchronized void init(GyConfig config) {
        gyuid = makeGyuid(config == null ? null : config.context);
        if (config != null && config.callBack != null) {
            config.callBack.onSuccess(new GYResponse(true, CODE_SUCCESS, gyuid, null, json("msg", "init success")));
        }
    }

    /** Asks the operator for the SIM's number; succeeds with a masked "number" only when setOperatorPhone gave one. */
    public void ePreLogin(int timeoutMs, GyCallBack callBack) {
        GYResponse response;
        synchronized (this) {
            if (operatorPhone == null) {
                preLoginPhone = null;
                response = failure(CODE_NO_OPERATOR, "no operator network available");
            } else {
                preLoginPhone = operatorPhone;
                JSONObject msg = new JSONObject();
                put(msg, "number", mask(operatorPhone));
                put(msg, "operatorType", operatorCode);
                response = new GYResponse(true, CODE_SUCCESS, gyuid(), operatorCode, msg.toString());
            }
        }
        if (response.isSuccess()) callBack.onSuccess(response); else callBack.onFailed(response);
    }

    public synchronized boolean isPreLoginResultValid() {
        return preLoginPhone != null && preLoginPhone.equals(operatorPhone);
    }

    /** Completes the login the pre-login prepared; msg is {"data":{"token":...}}. A pre-login serves one login. */
    public void login(int timeoutMs, ELoginThemeConfig theme, GyCallBack callBack) {
        GYResponse response;
        synchronized (this) {
            if (!isPreLoginResultValid()) {
                response = failure(CODE_NO_PRE_LOGIN, "pre-login result missing or expired");
            } else {
                String token = TOKEN_PREFIX + preLoginPhone + "." + Long.toHexString(RANDOM.nextLong());
                preLoginPhone = null;
                JSONObject data = new JSONObject();
                put(data, "token", token);
                JSONObject msg = new JSONObject();
                put(msg, "data", data);
                put(msg, "operatorType", operatorCode);
                response = new GYResponse(true, CODE_SUCCESS, gyuid(), operatorCode, msg.toString());
            }
        }
        if (response.isSuccess()) callBack.onSuccess(response); else callBack.onFailed(response);
    }

    /** Closes the authorisation page; there is none here. */
    public void cancelELogin() {
    }

    private String gyuid() {
        if (gyuid == null) gyuid = makeGyuid(null);
        return gyuid;
    }

    private GYResponse failure(int code, String text) {
        JSONObject msg = new JSONObject();
        put(msg, "errorCode", code);
        put(msg, "errorMsg", text);
        return new GYResponse(false, code, gyuid(), null, msg.toString());
    }

    private static String makeGyuid(Context context) {
        String seed = null;
        if (context != null) {
            seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            seed = context.getPackageName() + ":" + seed;
        }
        UUID id = seed == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        return id.toString().replace("-", "");
    }

    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static String json(String key, Object value) {
        JSONObject o = new JSONObject();
        put(o, key, value);
        return o.toString();
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
