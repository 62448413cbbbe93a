/*
 * Gives each tag a label: "school" yields 校园大使, and any other tag_type, including null, yields
 * 官方徽章.
 */
package com.nortatra.xidi.entity.userInfo

data class UserTagEntity(val tag_name:String?,val tag_type:String?){
    fun getTagTypeDes():String=when(tag_type){
        "school"->"校园大使"
        else ->"官方徽章"
    }
}
