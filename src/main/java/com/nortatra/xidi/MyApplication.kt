/*
 * Sets up the app process: it stores itself as the global instance, hooks activity lifecycle
 * tracking, sets the list refresh header and footer, and starts the chat UI core. Third-party SDK
 * work is held back until the privacy agreement is recorded as accepted. onCreate only
 * pre-initialises analytics and creates the WX API object. initSdk registers that object and
 * starts analytics, device id and IM work. It runs at launch when the saved flag is true, and
 * again when called from elsewhere.
 */
package com.nortatra.xidi

import android.app.Application
import android.widget.TextView
import com.nortatra.xidi.manger.DeviceIdsManger
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UMengManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.chat.MyC2CChatActivity
import com.nortatra.xidi.utils.getSpValue
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.qcloud.tuicore.TUICore

class MyApplication : Application() {

    /**
     * Makes initSdk run its body once per process, even though both launch and the agreement page
     * can call it.
     */
    private var sdkInitialized = false

    companion object {
        @get:JvmName("app")
        lateinit var app: MyApplication
            private set
        fun getApp() = app
        lateinit var mWxApi: IWXAPI
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so later steps and classes that read the companion's app, such as
        // TxDownVideoUtil, find it initialised.
        app = this
        UserInfoManger.instance.init()
        registerActivityLifecycleCallbacks(MyActivityLifecycleManger.instance)
        // 友盟预初始化不采集信息,同意协议后再 init
        UMengManger.instance.preInit(this)
        // Must exist before initSdk runs, because initSdk calls registerApp on this object.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // 列表的下拉刷新头与加载更多脚
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> RefreshHeaderWrapper(TextView(context).apply { text = "下拉刷新" }) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> RefreshFooterWrapper(TextView(context).apply { text = "加载更多" }) }
        TUICore.init(this)
        // This name is the one PonyIMManger.startChat passes to TUICore.startActivity, so the two
        // strings must match.
        TUICore.registerActivity("MyC2CChatActivity", MyC2CChatActivity::class.java)
        // 已同意隐私协议: 每次启动都初始化三方SDK
        if (getSpValue("SaveSpKey", "has_agree_protocol", false)) initSdk()
    }

    /**
     * 同意隐私协议后初始化三方SDK
     */
    fun initSdk() {
        // 启动时与协议页都会调用, 只初始化一次
        if (sdkInitialized) return
        // The flag is set before any SDK call, so a second call returns early even if one of the
        // calls below throws.
        sdkInitialized = true
        UMengManger.instance.init(this)
        mWxApi.registerApp("YOUR_WECHAT_APP_ID")
        DeviceIdsManger.instance.getDevicesIds()
        PonyIMManger.instance.initIM(this)
    }
}
