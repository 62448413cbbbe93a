/*
 * Pairs a group name with a nullable list of ActivitiesMultiEntity items.
 */
package com.nortatra.xidi.entity

data class ActivityListEntity(val act_list: List<ActivitiesMultiEntity>?, val group_name: String)
