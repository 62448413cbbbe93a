/*
 * Maps string keys to UserVipInfos records, each holding relation, gender, manager flag and vip
 * fields for one user_id.
 */
package com.nortatra.xidi.entity.userInfo

data class UserChatListDetailsEntity(val user_vip_infos: Map<String, UserVipInfos>) {
    /**
     * When omitted, user_gender defaults to -1 but may also be set to null; gender_str defaults to
     * empty, and the nullable strings have no default.
     */
    data class UserVipInfos(val relation: Int,
                            val user_gender: Int?=-1,
                            val gender_str: String="",
                            val user_id: Int,
                            val is_manager: Int,
                            val vip_flag_img: String?,
                            val relation_str: String?,
                            val vip_kind: Int)
}
