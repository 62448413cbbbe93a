/*
 * One titled group of bottle types, tagged with its group type string.
 */
package com.nortatra.xidi.entity.wine

data class PutBottleTypeEntity(
        val bottle_types: List<BottleType>,
        val group_title: String,
        val group_title_2: String,
        val group_type: String
)
