/*
 * Decides at launch where the user goes. With no stored token it opens SplashToLoginActivity;
 * otherwise it asks LoginViewModel to refresh the token and waits for the result on mRefreshToken.
 * A successful refresh saves any non-blank new token, logs into IM and opens MainActivity, while a
 * failed refresh falls back to SplashToLoginActivity. Each of these exits then finishes the
 * current activity through MyActivityLifecycleManger. Separately, initView opens a one-to-one chat
 * screen when the launching intent carries a chat bean with a friend id.
 */
package com.nortatra.xidi.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.PonyIMManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.viewmodel.LoginViewModel
import com.tencent.qcloud.tuicore.TUIConstants
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuikit.tuiconversation.model.TxChatFriendBean
import com.wuyr.activitymessenger.putExtras
import kotlinx.coroutines.Job

//启动器
class SplashActivity : BaseVMActivity<LoginViewModel>() {
    private var job: Job? = null
    private val delay: Int = 3


    override fun layoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        //是否打开的是聊天窗口
        try {
            // The chat screen opens only for a bean with a non-blank friendUid, and any exception
            // while reading the extra is swallowed, so the launch continues either way.
            var  chatBean =  intent.getParcelableExtra<TxChatFriendBean>(TUIConstants.TUIConversation.CHAT_MESSAGE_BEAN)
            if (chatBean!=null && !TextUtils.isEmpty(chatBean.friendUid)){
                var  bundle = Bundle()
                bundle.putInt("chatType", 1)
                bundle.putString("chatId", chatBean.friendUid)
                bundle.putString("chatName", chatBean.friendName)
                // The chat screen is started by its registered name through TUICore, with chatType
                // 1 and the friend's uid and name in the bundle.
                TUICore.startActivity("MyC2CChatActivity", bundle)
            }
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        //进入APP,首先判断是否登录,未登录:跳转到登录引导界面,
        //已登录:刷新Token
        // 若刷新Token失败,跳转到登录引导界面
        enterAPP()
    }


    override fun registerVMObserve() {
        mViewModel.mRefreshToken.observe(this, {
            // Both branches of parseResult end by leaving this screen, so the splash never stays
            // open after the refresh answers.
            it.parseResult({ data ->
                data?.let {
                    // A blank token in the response keeps the stored one, and the main screen
                    // still opens on success even when data is null.
                    if (it.token.isNotBlank()) {
                        UserInfoManger.getInstance().saveToken(it.token)
                    }
                }
                enterMainActivity()
            }, { _, _ ->
                startActivity(Intent(this, SplashToLoginActivity::class.java).putExtras())
                MyActivityLifecycleManger.getInstance().finishCurrentActivity()
            })
        })
    }

    private fun enterAPP() {
        // A blank stored token counts as not logged in, so no refresh request is sent.
        if(UserInfoManger.getInstance().token.isBlank()){
            //暂停后续
            job?.cancel()
            startActivity(Intent(this, SplashToLoginActivity::class.java).putExtras())
            MyActivityLifecycleManger.getInstance().finishCurrentActivity()
        }else{
            //请求刷新接口
            mViewModel.refreshToken()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        job = null
    }

    //Token刷新成功后,登陆IM并进入主页
    fun enterMainActivity() {
        job?.cancel()
        job = null
        //登陆IM
        PonyIMManger.getInstance().loginIM()
        startActivity(Intent(this, MainActivity::class.java).putExtras())
        MyActivityLifecycleManger.getInstance().finishCurrentActivity()
    }

    override fun onViewClick() {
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
