/*
 * Singleton around UMConfigure. preInit passes the app key and channel name, and init passes the
 * phone device type and an empty string. The share hooks have empty bodies, so calling them has no
 * effect.
 */
package com.nortatra.xidi.manger

import android.content.Context
import android.content.Intent
import com.nortatra.xidi.extend.channelName
import com.umeng.commonsdk.UMConfigure

class UMengManger private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UMengManger() }
        fun getInstance() = instance
    }

    private val appkey = "YOUR_UMENG_APPKEY"

    fun preInit(context: Context) {
        UMConfigure.preInit(context, appkey, channelName)
    }

    fun init(context: Context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    fun UMShareOnActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun initShareConfigs() {
    }

}
