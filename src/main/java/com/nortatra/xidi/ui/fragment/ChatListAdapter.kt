/*
 * Conversation list adapter that keeps the base holders for the listed view types and uses
 * ChatListCommonHolder for every other one. It also keeps a per-conversation info map that those
 * holders read while binding.
 */
package com.nortatra.xidi.ui.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.userInfo.UserChatListDetailsEntity
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter

class ChatListAdapter : ConversationListAdapter() {

    /**
     * Keyed by conversation id; ChatListCommonHolder looks up entries here, so they must be filled
     * before rows bind for tags to show.
     */
    val userVipInfos = mutableMapOf<String, UserChatListDetailsEntity.UserVipInfos>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -99, 101 -> {
                super.onCreateViewHolder(parent, viewType)
            }

            2 -> super.onCreateViewHolder(parent, viewType)
            3, 4 -> super.onCreateViewHolder(parent, viewType)
            else -> {
                val view = LayoutInflater.from(TUIConversationService.getAppContext())
                    .inflate(R.layout.conversation_list_item_layout, parent, false)
                // setAdapter lets the holder cast mAdapter back to ChatListAdapter to reach
                // userVipInfos.
                ChatListCommonHolder(view).apply {
                    setAdapter(this@ChatListAdapter)
                    setForwardMode(false)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Runs after super, so it overrides any background the base binding set.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT)
    }
}
