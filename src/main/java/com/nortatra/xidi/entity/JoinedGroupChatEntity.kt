/*
 * Pairs the is_join flag with a child_im_group_id string.
 */
package com.nortatra.xidi.entity

data class JoinedGroupChatEntity(
    val is_join: Boolean,
    val child_im_group_id: String
)
