/*
 * Holds a user's VIP card data: flags and a kind code, plus a nested VipCard of display strings,
 * several of them nullable.
 */
package com.nortatra.xidi.entity.vip

/**
 * 用户vip卡片信息
 */
data class MyVipCardEntity(

    val is_audit: Int,
    val is_buyed_vip: Int, //是否购买过Vip的标记
    val vip_flag_img: String, //vip标志图片
    val vip_kind: Int, //vip类型，>= 10 为年费会员
    val vipcard : VipCard

     ) {

    val isYearVip:Boolean
        get() {
            // A vip_kind of 10 or above counts as yearly, so 9 gives false.
            return vip_kind >= 10;
        }


    /**
     * card详情
     */
    data class VipCard(


        val buy_button_promotion_title: String?,
        val buy_button_title: String?,
        val card_bg_img: String,
        val vip_avatars_img: String?,

        val vip_des: String,
        val vip_exp_date: String?,
        val vip_no: String?, //编号
        val vip_num: String? ) {



    }


}
