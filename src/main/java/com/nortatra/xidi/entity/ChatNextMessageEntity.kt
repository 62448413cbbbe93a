/*
 * Pairs a next-message title with an Int flag that defaults to 0.
 */
package com.nortatra.xidi.entity

data class ChatNextMessageEntity(
    val chat_has_next_message: Int = 0, val next_message_title: String
)
