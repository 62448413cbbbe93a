/*
 * Home screen that hosts four tab fragments in one container. It switches between them with hide
 * and show, so each fragment stays added after its first display. It also listens on the bus for
 * logout and VIP-required events. initView shows tab 0, onViewClick binds each bottom tab to its
 * index, and switchCurrentFragment both swaps fragments and recolours the tabs.
 */
package com.nortatra.xidi.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseActivity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.manger.MyActivityLifecycleManger
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.fragment.HpNearFragment
import com.nortatra.xidi.ui.fragment.HpTabCenterFragment
import com.nortatra.xidi.ui.fragment.MineTabFragment
import com.nortatra.xidi.ui.fragment.MyChatListFragment
import com.nortatra.xidi.utils.Bus
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.wuyr.activitymessenger.putExtras

/**
 * 主页: 0 瓶子, 1 附近, 2 聊天, 3 我的
 */
class MainActivity : BaseActivity() {

    /**
     * The order must match tabViews, because both lists share the same index.
     */
    private val mFragments: List<Fragment> =
        listOf(HpTabCenterFragment(), HpNearFragment(), MyChatListFragment(), MineTabFragment())
    /**
     * -1 means nothing is shown yet; getOrNull(-1) is null, so the first switch hides nothing.
     */
    private var currentIndex = -1

    override fun layoutId(): Int = R.layout.activity_main

    override fun showTitle(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        switchCurrentFragment(0)
    }

    override fun initData() {
        // Clears user state, opens the login screen, then asks the lifecycle manager to clear
        // activities with the login class passed in.
        Bus.observe<String>(Bus.BACK_TO_LOGIN, this) {
            UserInfoManger.instance.logout()
            startActivity(Intent(this, SplashToLoginActivity::class.java).putExtras())
            MyActivityLifecycleManger.instance.clearActivities(SplashToLoginActivity::class.java)
        }
        // 内容为 "title&message"
        Bus.observe<String>(Bus.NEED_VIP, this) {
            // "Title&Body" splits into "Title" and "Body". Without "&" both parts are the whole
            // string, since both calls return the input when the delimiter is missing.
            val title = it.substringBefore("&")
            val message = it.substringAfter("&")
            CommonUseDialog.newInstance(title, message, "取消", "开通会员")
                .setCustomCallback(NoLeakDialogFragment.CustomCallback { position, _ ->
                    if (position == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                        startActivity(Intent(this, VipPurchaseActivity::class.java).putExtras("vipSource" to "need_vip"))
                    }
                })
                .show(supportFragmentManager, "NeedVipDialog")
        }
    }

    override fun onViewClick() {
        tabViews().forEachIndexed { index, tab -> tab.clickNoRepeat { switchCurrentFragment(index) } }
    }

    private fun tabViews(): List<TextView> = listOf(
        findViewById(R.id.tab_bottle_tv), findViewById(R.id.tab_near_tv),
        findViewById(R.id.tab_chat_tv), findViewById(R.id.tab_mine_tv)
    )

    fun switchCurrentFragment(index: Int) {
        // A tap on the tab already shown does nothing.
        if (index == currentIndex) return
        val transaction = supportFragmentManager.beginTransaction()
        mFragments.getOrNull(currentIndex)?.let { transaction.hide(it) }
        // An index outside 0..3 throws here.
        val target = mFragments[index]
        // Added on the first visit and only shown afterwards, so views and state survive tab
        // switches.
        if (target.isAdded) transaction.show(target) else transaction.add(R.id.main_container, target)
        // Applied synchronously, so the fragments match currentIndex as soon as it is updated.
        transaction.commitNow()
        currentIndex = index
        // The active tab gets the highlight colour and the rest turn white.
        tabViews().forEachIndexed { i, tab -> tab.setTextColor(if (i == index) Color.parseColor("#FFB300") else Color.WHITE) }
    }
}
