/*
 * Models VIP offer data: membership flags as Int values, a subtitle, and a list of goods that each
 * bundle price texts, an id and feature items.
 */
package com.nortatra.xidi.entity.vip

/**
 * vip_selected_good defaults to -1 when the constructor omits it.
 */
data class VipProductInfoEntity(
    val is_forever_vip: Int,
    val is_vip: Int,
    val vip_goods: List<VipGood>,
    val vip_selected_good: Int = -1,
    val vip_sub_title: String
) {
    data class VipGood(
        val good: Good,
        val vip_items: List<VipItem>,
        val vip_selected_index: Int
    ) {
        data class Good(
            val buy_button_title: String,
            val buy_des: String,
            val good_title: String,
            val original_price: String,
            val price_desc: String,
            val sell_price: String,
            val sell_promotion_title: String?,
            val vip_good_id: Int
        )

        data class VipItem(
            val des: String,
            val img: String,
            val title: String
        )
    }
}
