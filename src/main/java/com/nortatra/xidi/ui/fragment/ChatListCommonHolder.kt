/*
 * Binds one conversation row on top of the base holder's layout, recolouring the title, opening
 * the peer's home page from the avatar, and showing VIP, relation, manager and gender marks. Those
 * marks come from the adapter's userVipInfos entry for the conversation id. Each view that may be
 * shown is reset first, because holders are reused across rows.
 */
package com.nortatra.xidi.ui.fragment

import android.graphics.Color
import android.view.View
import com.bumptech.glide.Glide
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationCommonHolder

class ChatListCommonHolder(itemView: View) : ConversationCommonHolder(itemView) {

    override fun layoutViews(conversation: ConversationInfo, position: Int) {
        super.layoutViews(conversation, position)
        // Reset to white before the VIP check, since a recycled row may still carry the gold
        // colour.
        titleText.setTextColor(Color.WHITE)
        vipTag.gone()
        conversationIconView.clickNoRepeat {
            var userId = ""
            if (conversation.id.isNullOrEmpty()) return@clickNoRepeat
            // Ids without an underscore are passed through whole as the user id.
            if (conversation.id.contains("_")) {
                // Prefixed conversation id: the user id starts at index 5
                userId = conversation.id!!.substring(5, conversation.id!!.length)
            } else {
                userId = conversation.id!!
            }
            TxUserHomeActivity.luncher(conversationIconView.context, userId)
        }
        // The cast holds because ChatListAdapter sets itself as adapter on these holders; with no
        // entry for the id, the hides below plus the else branch leave every tag hidden.
        val userVipInfo = (mAdapter as ChatListAdapter).userVipInfos[conversation.id]
        vip_tag_label.gone()
        mTvService.gone()
        if (!userVipInfo.isNull()) {
            if (userVipInfo!!.vip_kind > 0) {
                titleText.setTextColor(Color.parseColor("#FDCF7F"))
                vip_tag_label.visible()
                vipTag.visible()
                // For example vip_kind 12 gives the "年VIP" label and vip_kind 3 gives "VIP"; zero
                // or below never reaches here.
                vip_tag_label.text = if (userVipInfo.vip_kind >= 10) "年VIP" else "VIP"
                Glide.with(rootView.context)
                    .load("https://assets.example/hole_img/vip_tag%402x.png")
                    .into(vipTag)
            } else {
                vipTag.gone()
                vip_tag_label.gone()
            }
            if (userVipInfo.relation_str != null && userVipInfo.relation_str.isNotEmpty()) {
                focusTag.text = userVipInfo.relation_str
                focusTag.visible()
            } else {
                focusTag.gone()
            }
            if (userVipInfo.is_manager != 0) {
                mTvService.visible()
            } else mTvService.gone()
            if (userVipInfo.gender_str != null && userVipInfo.gender_str.isNotEmpty()) {
                userGender.visible()
                Glide.with(rootView.context)
                    .load(UserInfoEntity.genderTagIcon(userVipInfo.gender_str))
                    .into(userGender)
            } else {
                userGender.gone()
            }

        } else {
            vipTag.gone()
            focusTag.gone()
            userGender.gone()
        }

    }


}
