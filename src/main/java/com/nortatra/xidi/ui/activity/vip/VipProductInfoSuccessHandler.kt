/*
 * Takes the product data reaching VipProductInfoObserver and shows it on that observer's activity,
 * or toasts an error when the data is null.
 */
package com.nortatra.xidi.ui.activity.vip

import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.extend.toast

/**
 * 会员商品信息获取成功: 无数据时提示
 */
class VipProductInfoSuccessHandler(private val observer: VipProductInfoObserver) : (VipProductInfoEntity?) -> Unit {
    override fun invoke(info: VipProductInfoEntity?) {
        if (info == null) observer.activity.toast("数据异常") else observer.activity.showProducts(info)
    }
}
