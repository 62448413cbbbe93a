/*
 * Carries act_list_id and room_type; act_list_id is 0 when not supplied.
 */
package com.nortatra.xidi.entity

data class CreateActivityResultModel(
    val act_list_id: Long = 0,
    val room_type: Int
)
