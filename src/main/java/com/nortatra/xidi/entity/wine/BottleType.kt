/*
 * Holds one drift-bottle type's display and sending settings, classed into list item kinds by its
 * title and passed between Android components through a Parcel. writeToParcel and
 * Creator.createFromParcel must keep the same field order and the same read call for each type,
 * since a Parcel stores no field names, so adding a field means editing both in step.
 */
package com.nortatra.xidi.entity.wine

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 漂流瓶的类型
 */
data class BottleType(
        val bottle_next_num: Int = -1,//还可再发送的数据，Int：剩余数量。-1代表未设置
        val bottle_type: String = "",
        var group_type: String = "",
        val bottle_type_img: String? = "",
        val bottle_type_img2: String? = "",
        val bottle_type_name: String = "",
        val tag_img: String? = null,
        val interaction_type: String? = "",
        val content_extra_type: String? = "",
        val send_content_tip: String? = "",
        val group_title_2: String = "",
        val title: String = "",
        val content_max_image_num: Int = 0,//图片最大个数
        val content_min_image_num: Int = 0,//图片最小个数
        val prices: List<String> = listOf(),
        val wx_tips: String = ""
) : MultiItemEntity, Parcelable {
    /**
     * A blank title such as "" or "  " gives item type 1 and any other title gives 0, so a
     * multi-type adapter can pick a different layout for each kind.
     */
    override val itemType get() = if (title.isBlank()) 1 else 0
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottleType> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bottle_next_num)
        parcel.writeString(bottle_type)
        parcel.writeString(group_type)
        parcel.writeString(bottle_type_img)
        parcel.writeString(bottle_type_img2)
        parcel.writeString(bottle_type_name)
        parcel.writeString(tag_img)
        parcel.writeString(interaction_type)
        parcel.writeString(content_extra_type)
        parcel.writeString(send_content_tip)
        parcel.writeString(group_title_2)
        parcel.writeString(title)
        parcel.writeInt(content_max_image_num)
        parcel.writeInt(content_min_image_num)
        parcel.writeStringList(prices)
        parcel.writeString(wx_tips)
    }

    /**
     * Returns 0 because only ints, strings and a string list are written, with no file
     * descriptors.
     */
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<BottleType> {
        /**
         * Reads values back in the exact write order; each !! on a non-null field throws if a null
         * was written there, while the nullable image, tag and tip fields take null as is.
         */
        override fun createFromParcel(parcel: Parcel): BottleType = BottleType(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.readString()!!
        )

        override fun newArray(size: Int): Array<BottleType?> = arrayOfNulls(size)
    }

}
