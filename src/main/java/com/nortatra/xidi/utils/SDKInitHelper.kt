/*
 * Starts the BaiduAction SDK on demand, passing the application instance from MyApplication and
 * the action-set ID and secret key held as private constants.
 */
package com.nortatra.xidi.utils

import com.baidu.mobads.action.BaiduAction
import com.nortatra.xidi.MyApplication

/**
 * 三方SDK初始化
 */
object SDKInitHelper {
    /** 百度后台的 userActionSetId（占位，上线前替换） */
    private const val BAIDU_USER_ACTION_SET_ID = 1L

    /** 百度后台的 appSecretKey（占位，上线前替换） */
    private const val BAIDU_APP_SECRET_KEY = "YOUR_BAIDU_APP_SECRET_KEY"

    /**
     * 初始化百度转化SDK，同意隐私协议后调用
     */
    fun initBaiDuAD() {
        BaiduAction.init(MyApplication.app, BAIDU_USER_ACTION_SET_ID, BAIDU_APP_SECRET_KEY)
    }
}
