/*
 * Shows one cabinet slot per item as a bottle image cell. It reads the shared WineCabinetEntity
 * for each bottle's image source and for the type label of the slot's row. Slots run row by row,
 * with cabinet_list_num slots in each row.
 */
package com.nortatra.xidi.ui.fragment

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.wine.WineCabinetEntity
import com.nortatra.xidi.entity.wine.WineCabinetEntity.CabinetRowId
import com.nortatra.xidi.widget.alittfview.AliTtfTextView

class WineCabinetColumnAdapter(
    @LayoutRes layoutResId: Int = R.layout.item_wine_cabinet_column_layout,
    val wineCabinet: WineCabinetEntity
) : BaseQuickAdapter<CabinetRowId, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CabinetRowId) {
        // A b_id of -1 marks an empty slot. Setting a transparent color also clears any image left
        // on a recycled view.
        if (item.b_id == -1) {
            holder.itemView.findViewById<ImageView>(R.id.bottle_iv).setImageResource(R.color.transparent)
        } else {
            // b_id is used directly as the index into bottle_imgs.
            Glide.with(context)
                .load(wineCabinet.bottle_imgs[item.b_id])
                .into(holder.itemView.findViewById<ImageView>(R.id.bottle_iv))
        }
        // The row comes from the adapter position divided by the slots per row. For example,
        // position 7 with 5 per row is row 1.
        val row = holder.layoutPosition / wineCabinet.cabinet_list_num
        holder.itemView.findViewById<AliTtfTextView>(R.id.bottle_type_tv)
            .setTextSize(14f)
        holder.setText(R.id.bottle_type_tv, wineCabinet.row_bottle_types[row].bottle_type_name)
    }
}
