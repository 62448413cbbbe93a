/*
 * Holds a wine cabinet's data: images keyed by integer, per-row bottle ids and types, counts and
 * an optional toast message.
 */
package com.nortatra.xidi.entity.wine

data class WineCabinetEntity(
        val bottle_imgs: Map<Int, String>,
        val cabinet_list_num: Int,
        val cabinet_row_ids: List<CabinetRowId>,
        val left_bottle_num: Int,
        val row_bottle_types: List<RowBottleType>,
        val toast_msg: String?
) {
    /**
     * Fields are mutable and both default to -1; bottle_id can also be null.
     */
    data class CabinetRowId(
            var b_id: Int = -1,
            var bottle_id: Long? = -1
    )

    data class RowBottleType(
            val bottle_next_num: Int,
            val bottle_type: String,
            val bottle_type_img: String,
            val bottle_type_name: String,
            val tag_img: String
    )
}
