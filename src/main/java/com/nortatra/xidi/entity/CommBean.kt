/*
 * Groups nested data classes for a banner response: code and message wrap Data, which holds the
 * banner list and next-message fields.
 */
package com.nortatra.xidi.entity

class CommBean {
    data class BannerBean(
        val code: Int,
        val data: Data,
        val message: String
    )

    data class Data(
        val banners: List<Banner>,
        val chat_has_next_message: Int,
        val next_message_image: String,
        val next_message_title: String
    )

    data class Banner(
        val image: String,
        val link: String,
        val title: String
    )
}
