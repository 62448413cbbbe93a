/*
 * Binds notice entries into a multi-type list. Each NoticeMultiEntity is drawn with the system
 * layout or the follow layout, chosen by the item type registered in init. For follow rows,
 * convert loads the sender's avatar and styles the action button from the user's relation value.
 * Taps on the row, the avatar and the action button go to the adapter's child click listener.
 */
package com.nortatra.xidi.ui.activity.user

import android.graphics.Color
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.NoticeMultiEntity
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MsgAdapter : BaseMultiItemQuickAdapter<NoticeMultiEntity, BaseViewHolder>() {

    init {
        // Type 1 maps to the system layout and type 2 to the follow layout. convert checks the
        // holder's view type against 2 to decide which set of views to fill.
        addItemType(1, R.layout.item_msg_system)
        addItemType(2, R.layout.item_msg_follow)

        // Registering these ids routes taps on these three views to the adapter's child click
        // listener.
        addChildClickViewIds(R.id.total_layout, R.id.ivHeader, R.id.tvFollow)
    }

    override fun convert(holder: BaseViewHolder, item: NoticeMultiEntity) {
        if (holder.itemViewType == 2) {
            holder.setText(R.id.tvUserName, item.msg)
                .setText(R.id.tvIntro, item.label)

            // With a null user none of this block runs, so the avatar and the button keep what the
            // view already showed.
            item.user?.run {
                // A null avatar skips Glide and sets the default image directly. A non-null avatar
                // that fails to load falls back to the same default through error().
                if (avatar != null) {
                    holder.getView<QMUIRadiusImageView>(R.id.ivHeader).run {
                        Glide.with(this)
                            .load(avatar)
                            .error(R.drawable.default_avatar)
                            .into(this)
                    }
                } else {
                    holder.getView<QMUIRadiusImageView>(R.id.ivHeader).setImageResource(R.drawable.default_avatar)
                }
                // Relation 0 or 2 gives the follow-back background, label and colour. Any other
                // value, such as 1, gives the chat style.
                if (relation == 2 || relation == 0) {
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).setBackgroundResource(R.drawable.shape_my_friend_item_follow)
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).text = "回关"
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).setTextColor(Color.parseColor("#040000"))
                } else {
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).setBackgroundResource(R.drawable.shape_my_friend_item_chat)
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).text = "聊天"
                    holder.itemView.findViewById<BLTextView>(R.id.tvFollow).setTextColor(Color.parseColor("#FFBE00"))
                }
            }

            // Visibility depends on the item's own itemType, not on holder.itemViewType.
            if (item.itemType == 2) {
                holder.setVisible(R.id.tvFollow, true)
            } else {
                holder.setVisible(R.id.tvFollow, false)
            }
        } else {
            // System rows use a fixed title and icon; only the message and label come from the
            // item.
            holder.setText(R.id.tvUserName, "系统通知")
            holder.getView<QMUIRadiusImageView>(R.id.sysHeader).setImageResource(R.drawable.msg_system_icon)
            holder.setText(R.id.tvName, item.msg)
                .setText(R.id.tvIntro, item.label)
        }
    }
}
