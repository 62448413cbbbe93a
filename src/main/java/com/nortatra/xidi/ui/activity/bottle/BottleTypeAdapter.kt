/*
 * Binds a flat list of BottleType items to two row kinds: view type 0 shows a group title, and
 * view type 1 shows a bottle with an optional tag image, a main image and a name.
 * BaseMultiItemQuickAdapter picks the row kind from the item type each BottleType reports. The
 * list starts null and is filled later through setList.
 */
package com.nortatra.xidi.ui.activity.bottle

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.wine.BottleType

class BottleTypeAdapter: BaseMultiItemQuickAdapter<BottleType, BaseViewHolder>(null) {
    init {
        // These two numbers must match the item types the BottleType entries report, or rows get
        // no layout.
        addItemType(0, R.layout.item_bottle_type_title)
        addItemType(1, R.layout.item_bottle_type)
    }

    override fun convert(holder: BaseViewHolder, item: BottleType) {
        when(holder.itemViewType) {
            // A title equal to the fixed string in the comparison is shown as empty text; any
            // other title is shown as-is.
            0 -> holder.setText(R.id.title_tv, if (item.title == "666666666") "" else item.title)
            1 -> {
                // The tag image loads only for a non-blank URL of at least 10 characters.
                // Otherwise tag_iv is cleared, so a reused row drops its earlier tag.
                if (item.tag_img != null && item.tag_img.isNotBlank() && item.tag_img.length >= 10) {
                    Glide.with(context)
                        .load(item.tag_img)
                        .into(holder.itemView.findViewById<ImageView>(R.id.tag_iv))
                } else {
                    Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.tag_iv))
                }

                // The main image and the name are bound on every call, so a reused row never keeps
                // an earlier bottle's picture or text.
                Glide.with(context)
                    .load(item.bottle_type_img2)
                    .into(holder.itemView.findViewById<ImageView>(R.id.bottle_type_iv))

                holder.setText(R.id.bottle_type_name_tv, item.bottle_type_name)
            }
        }
    }
}
