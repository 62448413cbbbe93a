package com.nortatra.xidi

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.xidi.host.AppHost
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.chat.MyC2CChatActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.widget.AlertDialog
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class VipPurchaseTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** The mine tab of a logged-in user, then its VIP button: the VIP screen with its products. */
    private fun openVipScreen(userId: Long): Pair<MainActivity, VipPurchaseActivity> {
        host.launchLoggedIn(userId)
        assertTrue(host.pumpUntil { host.top() is MainActivity })
        val main = host.top() as MainActivity
        main.click(R.id.tab_mine_tv)
        assertTrue(host.pumpUntil { main.findViewById<TextView>(R.id.user_name_tv).text == "测试用户" })
        main.click(R.id.vip_btn)
        val vip = host.pump() as VipPurchaseActivity
        val products = vip.findViewById<RecyclerView>(R.id.vip_product_rv)
        assertTrue(host.pumpUntil { products.adapter!!.itemCount == 3 })
        return main to vip
    }

    /**
     * The phone has a WeChat package: the app's install check passes and the SDK is handed the
     * request (the SDK itself refuses this package, whose certificate is not WeChat's).
     */
    private fun installWeChat() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(ByteArray(16) { 7 }))
        })
    }

    /** What the WeChat app does after paying: it sends the pay result to the app's WXPayEntryActivity. */
    private fun weChatSendsPayResult(errCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.wxapi.WXPayEntryActivity"
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            this.bundle = bundle
        })
    }

    /**
     * The VIP screen has handed the payment to WeChat: its only loading dialog is the one shown just
     * before PayService.startWXPay, so WeChat may answer from then on. (The user page's list also
     * shows that dialog while its prepay request is out.)
     */
    private fun payHandedToWeChat() = host.pumpUntil { host.dialogs().any { it is AlertDialog } }

    private fun VipPurchaseActivity.buy(position: Int) {
        val products = findViewById<RecyclerView>(R.id.vip_product_rv)
        products.findViewHolderForAdapterPosition(position)!!.itemView.tap()
        click(R.id.vip_buy_btn)
    }

    @Test
    fun vipScreenShowsProductsAndUnpaidPurchaseGrantsNothing() {
        val userId = newUser()
        val (main, vip) = openVipScreen(userId)
        assertEquals("security_password", vip.intent.getStringExtra("vipSource"))
        assertEquals("开通VIP，解锁全部特权", vip.findViewById<TextView>(R.id.vip_sub_title_tv).text.toString())
        assertEquals(4, vip.findViewById<Banner<*, *>>(R.id.vip_des_banner).realCount)

        vip.buy(1)
        assertEquals("198", vip.currentPrice)
        assertTrue(host.pumpUntil { latestToast() == "请先安装微信" })
        assertNotNull(AppHost.server.lastOrder(userId))
        assertFalse(vip.isFinishing)
        assertEquals(0, UserInfoManger.instance.userInfo!!.vip_kind)
        assertEquals(View.GONE, main.findViewById<View>(R.id.vip_tag_iv).visibility)
    }

    @Test
    fun paidOrderGrantsVipAndReloadsMineTab() {
        val userId = newUser()
        installWeChat()
        val (main, vip) = openVipScreen(userId)
        vip.buy(0)
        assertTrue(payHandedToWeChat())
        assertTrue(AppHost.server.markOrderPaid(AppHost.server.lastOrder(userId)))
        weChatSendsPayResult(BaseResp.ErrCode.ERR_OK)

        assertTrue(host.pumpUntil { vip.isFinishing })
        assertTrue(host.pumpUntil { main.findViewById<TextView>(R.id.vip_tag_iv).text == "VIP" })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vip_tag_iv).visibility)
        assertEquals(1, UserInfoManger.instance.userInfo!!.vip_kind)
    }

    @Test
    fun failedOrderCheckKeepsUserAsTheyWere() {
        val userId = newUser()
        installWeChat()
        val (main, vip) = openVipScreen(userId)
        vip.buy(0)
        assertTrue(payHandedToWeChat())
        weChatSendsPayResult(BaseResp.ErrCode.ERR_OK)

        assertTrue(host.pumpUntil { latestToast() == "订单尚未支付，请完成支付后重试" })
        assertFalse(vip.isFinishing)
        assertEquals(0, UserInfoManger.instance.userInfo!!.vip_kind)
        assertEquals(View.GONE, main.findViewById<View>(R.id.vip_tag_iv).visibility)
    }

    /** On a phone-sized screen: the user page's header leaves the default small screen no room for the list. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun paidBottleOpensChatOnlyAfterTestMarkedPayment() {
        val seller = newUser("卖家")
        AppHost.server.addBottle(seller, "sell_photos", "看看我的照片", 6, "wx_seller")
        val buyer = newUser()
        // The mine tab loads the buyer's profile (UserInfoManger.isMe counts every page as one's own until then)
        val (main, vip) = openVipScreen(buyer)
        vip.finish()
        TxUserHomeActivity.luncher(main, seller.toString(), true)
        val home = host.pump() as TxUserHomeActivity
        assertTrue(host.pumpUntil { home.getBottleListFragment()?.view != null })
        val list = home.getBottleListFragment()!!
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        assertTrue(host.pumpUntil { rows.adapter!!.itemCount == 1 })
        val reply = { rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.replay_btn).tap() }

        reply()
        assertTrue(host.pumpUntil { latestToast() == "请先安装微信" })
        assertTrue(host.top() is TxUserHomeActivity)

        installWeChat()
        val unpaid = AppHost.server.lastOrder(buyer)
        reply()
        // The prepay request shows the loading dialog while it is out (2) and dismisses it when it is
        // answered (3); the list then shows it again just before PayService.startWXPay.
        assertTrue(host.pumpUntil { list.mViewModel.loading.value == 3 && host.dialogs().any { it is AlertDialog } })
        assertTrue(AppHost.server.lastOrder(buyer) != unpaid)
        assertTrue(AppHost.server.markOrderPaid(AppHost.server.lastOrder(buyer)))
        weChatSendsPayResult(BaseResp.ErrCode.ERR_OK)
        assertTrue(host.pumpUntil(15000) { host.top() is MyC2CChatActivity })
        assertEquals("hole_$seller", (host.top() as MyC2CChatActivity).chatId)
    }
}
