/*
 * Loads the VIP goods for the "vipSource" extra, shows them in a horizontal list and requests
 * payment for the selected one. initData asks the view model for product info. A success handler
 * on VipProductInfoObserver calls showProducts, which stores the goods and selects a default.
 * selectProduct updates the price, button texts and description banner. The buy click maps the
 * adapter's selectedIndex back into goods, so goods and the adapter's list must stay the same
 * list. Purchase responses reach WxPurchaseObserver.
 */
package com.nortatra.xidi.ui.activity.vip

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMActivity
import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.utils.JavaHelper
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.viewmodel.VipViewModel
import com.youth.banner.Banner

/**
 * 开通VIP: 来源 "vipSource"
 */
class VipPurchaseActivity : BaseVMActivity<VipViewModel>() {

    /** 应用商店评分 / 关注公众号奖励: 1 已领取待使用 */
    val scoreByAppMarketStatus: Int get() = getSpValue("SaveSpKey", "has_scored_by_app_market", 0)
    /**
     * Like the status above, this is read from preferences on every access, with 0 passed as the
     * default.
     */
    val focusWechatOAStatus: Int get() = getSpValue("SaveSpKey", "has_focused_wechat_oa", 0)
    /**
     * Price of the selected good, set only in selectProduct. It stays empty until products arrive.
     */
    var currentPrice: String = ""
        private set
    private var goods: List<VipProductInfoEntity.VipGood> = listOf()
    /**
     * Index 0 is preselected. A buy click before showProducts finds goods empty, so getOrNull
     * gives null and the choose-a-good toast appears.
     */
    private val productAdapter = PurchaseProductAdapter(selectedIndex = 0)

    override fun layoutId(): Int = R.layout.activity_vip_purchase

    override fun title(): String = "开通会员"

    override fun registerVMObserve() {
        mViewModel.mVipProductInfo.observe(this, VipProductInfoObserver(this))
        mViewModel.mWXPurchaseContent.observe(this, WxPurchaseObserver(this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.vip_product_rv).run {
            layoutManager = LinearLayoutManager(this@VipPurchaseActivity, RecyclerView.HORIZONTAL, false)
            adapter = productAdapter
        }
        // A tapped card goes through the same selectProduct path as the default selection.
        productAdapter.setOnItemClickListener { _, _, position -> selectProduct(position) }
    }

    override fun initData() {
        val body = basePostBody()
        // A missing extra is sent as an empty string; the same value is sent again with the order.
        body["vip_source"] = intent.getStringExtra("vipSource") ?: ""
        mViewModel.getVipProductInfo(body)
    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.vip_buy_btn).clickNoRepeat {
            // An index outside goods yields null instead of throwing.
            val good = goods.getOrNull(productAdapter.selectedIndex)?.good
            if (good == null) {
                toast("请选择会员商品")
                return@clickNoRepeat
            }
            val body = basePostBody()
            body["vip_good_id"] = good.vip_good_id
            body["vip_source"] = intent.getStringExtra("vipSource") ?: ""
            body.sign()
            // 有待使用的免费VIP奖励时, 购买同时赠送
            if (scoreByAppMarketStatus == 1 || focusWechatOAStatus == 1) mViewModel.getWXGiveVip(body)
            else mViewModel.getWXPurchaseContent(body)
        }
    }

    /** 商品信息到达: 列表、默认选中与说明轮播 */
    fun showProducts(info: VipProductInfoEntity) {
        // goods must be assigned before selectProduct runs, because selectProduct indexes into it.
        goods = info.vip_goods
        findViewById<TextView>(R.id.vip_sub_title_tv).text = info.vip_sub_title
        productAdapter.setList(goods)
        // A server index outside the list falls back to 0. For example, with three goods,
        // vip_selected_good 5 selects index 0.
        selectProduct(if (info.vip_selected_good in goods.indices) info.vip_selected_good else 0)
    }

    private fun selectProduct(index: Int) {
        // An invalid index leaves the selection, price and texts unchanged.
        val vipGood = goods.getOrNull(index) ?: return
        productAdapter.selectedIndex = index
        currentPrice = vipGood.good.sell_price
        findViewById<TextView>(R.id.vip_buy_btn).text = vipGood.good.buy_button_title
        findViewById<TextView>(R.id.vip_buy_des_tv).text = vipGood.good.buy_des
        // Rebuilds the description banner from this good's vip_items, starting at its
        // vip_selected_index.
        JavaHelper.VipProductDesBanner(findViewById<Banner<*, *>>(R.id.vip_des_banner), vipGood.vip_items, vipGood.vip_selected_index)
    }
}
