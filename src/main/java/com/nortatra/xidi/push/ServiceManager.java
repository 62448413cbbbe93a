/*
 * Takes a vendor push registration id or token reported after registration, stores it with its
 * platform name in default preferences, optionally sets an alias and topic for the current IM
 * user, and passes the token to the Tencent IM offline push manager. Callers report through
 * registSuccessIdOrToken, which calls updataToken in both branches when registration succeeded and
 * ignores failed registrations. The IM result is only logged.
 */
package com.nortatra.xidi.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nortatra.xidi.MyApplication;
import com.nortatra.xidi.manger.UserInfoManger;
import com.nortatra.xidi.utils.SpHelperKt;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;

public class ServiceManager {
    /**
     * Shorthand for the four-argument form with skipAliasAndTopic false, so alias and topic are
     * also set when an IM user id exists.
     */
    public static void registSuccessIdOrToken(String registIdOrToken, String platform, boolean isSuccess) {
        registSuccessIdOrToken(registIdOrToken, platform, isSuccess, false);
    }


    /**
     * Does nothing when isSuccess is false. Preferences are written before any IM call, so the
     * stored token and platform are saved whatever the later upload returns.
     */
    public static void registSuccessIdOrToken(String registIdOrToken, String platform, boolean isSuccess, boolean skipAliasAndTopic) {
        if (isSuccess) {
            SpHelperKt.putDefSpValue("push_registid_or_token", registIdOrToken);
            SpHelperKt.putDefSpValue("push_platform ", platform);
            if (skipAliasAndTopic) {
                updataToken(platform, registIdOrToken);
            } else {
                // Alias and topic need a non-empty IM user id; without one, only the token is
                // uploaded.
                if (!TextUtils.isEmpty (UserInfoManger.Companion.getInstance ().getImUserId())){
                    PushRegisterSet.setAlias (MyApplication.Companion.getApp (),UserInfoManger.Companion.getInstance ().getImUserId ());
                    PushRegisterSet.setTopic (MyApplication.Companion.getApp ());
                }
                updataToken(platform, registIdOrToken);
            }
        }
    }

    /**
     * Returns early on a null or empty platform or token. The platform string picks the vendor
     * business ID by exact, case-sensitive match; for example, "xiaomi" builds a config from
     * 26217L and the token.
     */
    public static void updataToken(String platform, String token) {
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(token)) {
            return;
        }
        // The first argument is the offline push business ID of the vendor
        V2TIMOfflinePushConfig config = null;
        switch (platform) {
            case "huawei":
                config = new V2TIMOfflinePushConfig(26214L, token);
                break;
            case "oppo":
                config = new V2TIMOfflinePushConfig(26216L, token);
                break;
            case "meizu":
                config = new V2TIMOfflinePushConfig(0L, token);
                break;
            case "xiaomi":
                config = new V2TIMOfflinePushConfig(26217L, token);
                break;
            case "vivo":
                config = new V2TIMOfflinePushConfig(0L, token);
                break;
        }
        // The call is asynchronous. Success and failure are only logged, with the error code
        // turned into readable text, and nothing is retried or reported back to callers.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d("ServiceManager", "setOfflinePushToken success");
            }

            @Override
            public void onError(int code, String desc) {
                Log.d("ServiceManager", "setOfflinePushToken err code = " + code + " desc = " + ErrorMessageConverter.convertIMError(code, desc));
            }
        });
    }


    public static void sendPushDataToService(Context context, String content, String platform) {

    }
}
