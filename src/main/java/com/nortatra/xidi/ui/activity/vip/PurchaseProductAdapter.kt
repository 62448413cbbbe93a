/*
 * Binds each VIP product to a list row and highlights the one row whose layout position equals
 * selectedIndex. The highlight is set through the isSelected flag on the row container and its
 * price and duration text views, so their state-dependent styling changes. Assigning selectedIndex
 * rebinds the whole list. A promotion tag appears only for products that have a non-blank
 * promotion title.
 */
package com.nortatra.xidi.ui.activity.vip

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.visible
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView

/**
 * @FileName: PurchaseProductAdapter
 */
class PurchaseProductAdapter(layoutResId: Int = R.layout.item_vip_product_purchase_layout, selectedIndex: Int) :
    BaseQuickAdapter<VipProductInfoEntity.VipGood, BaseViewHolder>(layoutResId) {

    /**
     * Assigning a value calls notifyDataSetChanged, so every row rebinds and both the old and the
     * new choice restyle. For example, going from 0 to 2 redraws row 0 as plain and row 2 as
     * highlighted. There is no range check, so a value that matches no row, such as -1, leaves
     * every row plain.
     */
    var selectedIndex: Int = selectedIndex
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseViewHolder, item: VipProductInfoEntity.VipGood) {
        // Both branches set every flag explicitly because a recycled holder still carries the
        // selection state of the row it last showed.
        if (selectedIndex == holder.layoutPosition) {
            holder.itemView.findViewById<BLLinearLayout>(R.id.product_layout).isSelected = true
            holder.itemView.findViewById<BLTextView>(R.id.product_duration_tv).isSelected = true
            holder.itemView.findViewById<BLTextView>(R.id.price_unit_tv).isSelected = true
            holder.itemView.findViewById<BLTextView>(R.id.price_tv).isSelected = true
            holder.itemView.findViewById<BLTextView>(R.id.original_price_tv).isSelected = true
        } else {
            holder.itemView.findViewById<BLLinearLayout>(R.id.product_layout).isSelected = false
            holder.itemView.findViewById<BLTextView>(R.id.product_duration_tv).isSelected = false
            holder.itemView.findViewById<BLTextView>(R.id.price_unit_tv).isSelected = false
            holder.itemView.findViewById<BLTextView>(R.id.price_tv).isSelected = false
            holder.itemView.findViewById<BLTextView>(R.id.original_price_tv).isSelected = false
        }
        holder.setText(R.id.price_tv, item.good.sell_price)
            .setText(R.id.product_duration_tv, item.good.good_title)
            .setText(R.id.original_price_tv, item.good.price_desc)


        // Null, empty and whitespace-only titles hide the tag. The else branch must call visible()
        // because a recycled view may have been hidden by an earlier item.
        if (item.good.sell_promotion_title.isNullOrBlank()) {
            holder.itemView.findViewById<BLTextView>(R.id.product_tag_tv).gone()
        } else {
            holder.itemView.findViewById<BLTextView>(R.id.product_tag_tv).visible()
            holder.setText(R.id.product_tag_tv, item.good.sell_promotion_title)
        }

    }
}
