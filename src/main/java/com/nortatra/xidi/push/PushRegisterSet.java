/*
 * Keeps push registration local: the alias and a fixed topic go into the default preferences file,
 * and the vendor platform is guessed from device build fields. The context arguments are not
 * passed on by these methods.
 */
package com.nortatra.xidi.push;

import android.content.Context;
import android.os.Build;

import com.nortatra.xidi.utils.SpHelperKt;

import java.util.Locale;

/**
 * 推送注册设置：没有接入厂商推送 SDK，别名和主题保存在本地（默认 SP 文件）
 */
public class PushRegisterSet {
    // 保存别名的 key
    public static final String KEY_PUSH_ALIAS = "push_alias";
    // 保存主题的 key
    public static final String KEY_PUSH_TOPIC = "push_topic";
    // 全体用户订阅的主题
    public static final String TOPIC_ALL = "all";

    /**
     * 设置推送别名（即 IM 用户 id）
     */
    public static void setAlias(Context context, String alias) {
        // Overwrites any alias stored before.
        SpHelperKt.putDefSpValue(KEY_PUSH_ALIAS, alias);
    }

    /**
     * 订阅全体用户主题
     */
    public static void setTopic(Context context) {
        SpHelperKt.putDefSpValue(KEY_PUSH_TOPIC, TOPIC_ALL);
    }

    /**
     * 按手机厂商判断可用的推送平台：xiaomi / huawei / oppo / vivo / meizu，其余返回空串
     */
    public static String getSupportPushPlatform(Context context) {
        // Manufacturer and brand are joined and lower-cased with the root locale, so matching
        // ignores case in any device language. For example, "Xiaomi Redmi" becomes "xiaomi redmi".
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        // Checks run top to bottom and the first match wins; a string holding both "vivo" and
        // "meizu" yields "vivo".
        if (brand.contains("xiaomi") || brand.contains("redmi")) {
            return "xiaomi";
        } else if (brand.contains("huawei") || brand.contains("honor")) {
            return "huawei";
        } else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
            return "oppo";
        } else if (brand.contains("vivo") || brand.contains("iqoo")) {
            return "vivo";
        } else if (brand.contains("meizu")) {
            return "meizu";
        }
        return "";
    }
}
