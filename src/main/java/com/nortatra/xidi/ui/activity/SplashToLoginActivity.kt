/*
 * Shows an animated splash and, until the user has agreed, a consent dialog for the user agreement
 * and privacy policy that gates SDK setup. The has_agree_protocol flag under SaveSpKey decides the
 * path: when it is set, initSdk and GeTui initialisation run straight away, and when it is not,
 * both run only from the dialog's callback. Tapping the enter button stores the flag as true and
 * moves on to LoginActivity, finishing the current activity.
 */
package com.nortatra.xidi.ui.activity

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseActivity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.manger.GeTuiManger
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.ui.activity.login.LoginActivity
import com.nortatra.xidi.ui.dialog.ProtocolConfirmDialog
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.utils.putSpValue
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.noober.background.view.BLConstraintLayout
import com.wuyr.activitymessenger.putExtras
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

class SplashToLoginActivity:BaseActivity(){
    override fun layoutId(): Int = R.layout.activity_splash_to_login

    override fun initView(savedInstanceState: Bundle?) {
        // The animation is loaded as APNG from the asset splash_play_ani.png and shown in
        // play_ani_iv.
        var apngDrawable: APNGDrawable =
            APNGDrawable(AssetStreamLoader(this, "splash_play_ani.png"))
        apngDrawable.setLoopLimit(0)
        findViewById<ImageView>(R.id.play_ani_iv).setImageDrawable(apngDrawable)
    }

    override fun initData() {
        //读取是否已同意协议的配置
        var hasAgree = getSpValue("SaveSpKey", "has_agree_protocol", false)
        if(hasAgree){
            (application as MyApplication).initSdk()
        }
        if (!hasAgree) {
            var protocolDes = getString(R.string.service_and_privacy_protocol_des)
            var protocolDialog = ProtocolConfirmDialog.newInstance( "用户协议与隐私协议",
                    protocolDes, "https://portal.example/app-h5/4_146.html", "https://portal.example/app-h5/4_147.html"
                ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                    // Position and object are ignored, so any callback from the dialog triggers
                    // initialisation; here GeTui is initialised before initSdk, the reverse of the
                    // already-agreed path.
                    override fun callback(position: Int, `object`: Any?) {
                        GeTuiManger.getInstance().initGeTui(MyApplication.getApp())
                        (application as MyApplication).initSdk()
                    }
                })
            protocolDialog.show(supportFragmentManager, "ProtocolConfirmDialog")
        }
        if(hasAgree){
            GeTuiManger.getInstance().initGeTui(MyApplication.getApp())
        }
    }

    override fun onViewClick() {
        findViewById<BLConstraintLayout>(R.id.enter_btn).clickNoRepeat{
            // The flag is written only here, not in the dialog callback, so a user who agrees in
            // the dialog but leaves before tapping enter sees the dialog again on the next launch.
            putSpValue("SaveSpKey", "has_agree_protocol", true)
            startActivity(Intent(this, LoginActivity::class.java).putExtras())
            MyActivityLifecycleManger.getInstance().finishCurrentActivity()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .statusBarColor(R.color.colorPrimary) //隐藏状态栏、导航栏，状态栏、导航栏颜色会变为指定的颜色+透明度
            .navigationBarColor(R.color.colorPrimary) //导航栏颜色
            .init()
    }

    override fun showTitle(): Boolean = false
}
