/*
 * Gives download code the application stored in MyApplication.onCreate; calling this earlier
 * throws.
 */
package com.nortatra.xidi.network.down;

import android.content.Context;

import com.nortatra.xidi.MyApplication;

/**
 * 下载模块使用的全局 Context
 */
public class TxDownVideoUtil {

    public static Context getContext() {
        return MyApplication.Companion.getApp();
    }
}
