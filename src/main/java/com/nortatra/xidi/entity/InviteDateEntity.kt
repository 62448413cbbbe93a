/*
 * Defines the invite data as Android Parcelable values: a root entity that holds strings, three
 * lists and two nested objects, plus one nested class for each kind of item. Each class writes its
 * fields to a Parcel in a fixed order and reads them back in that same order through its CREATOR.
 * A Parcel carries no field names, so any change to the order on one side must also be made on the
 * other. Every field is a non-null String, so reads assert with !! and fail with
 * NullPointerException if a null string is found in one of those slots.
 */
package com.nortatra.xidi.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Root invite record. Its parcel layout is the constructor order, with each list written as a
 * count and each nested object's fields written inline.
 */
data class InviteDateEntity(
    val avatar: String,
    val invite_code: String,
    val invite_list: List<InviteList>,
    val invite_show: List<InviteShow>,
    val invite_user_id: String,
    val invite_vip_conf: List<InviteVipConf>,
    val invite_vip_desc: InviteVipDesc,
    val invite_vip_img: InviteVipImg,
    val nickName: String,
    val user_id: String
):Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteDateEntity> = object : Parcelable.Creator<InviteDateEntity> {
            // List(n) runs its lambda n times in order, and each call reads the next item from the
            // parcel. For example, a count of 2 reads two InviteList records, and only then is the
            // count for invite_show read.
            override fun createFromParcel(parcel: Parcel): InviteDateEntity {
                // Each list is stored as its size followed by its items
                return InviteDateEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    List(parcel.readInt()) { InviteList.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { InviteShow.CREATOR.createFromParcel(parcel) },
                    parcel.readString()!!,
                    List(parcel.readInt()) { InviteVipConf.CREATOR.createFromParcel(parcel) },
                    InviteVipDesc.CREATOR.createFromParcel(parcel),
                    InviteVipImg.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            // Only allocates an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<InviteDateEntity?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Returns 0 because none of these fields hold file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The flags argument is not passed on, so each nested item receives 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(invite_code)
        // An empty list writes a count of 0 and no items, and the reader then builds an empty
        // list.
        parcel.writeInt(invite_list.size)
        for (item in invite_list) item.writeToParcel(parcel,0)
        parcel.writeInt(invite_show.size)
        for (item in invite_show) item.writeToParcel(parcel,0)
        parcel.writeString(invite_user_id)
        parcel.writeInt(invite_vip_conf.size)
        for (item in invite_vip_conf) item.writeToParcel(parcel,0)
        // The two nested objects have no count or null marker, so they must be present, and the
        // description is written before the image group to match the read order.
        invite_vip_desc.writeToParcel(parcel,0)
        invite_vip_img.writeToParcel(parcel,0)
        parcel.writeString(nickName)
        parcel.writeString(user_id)
    }

    /**
     * Image and link strings for the invite. The five strings are written and read in declaration
     * order.
     */
    data class InviteVipImg(
        val download_url: String,
        val app_url_qrcode: String,
        val invite_vip_image: String,
        val invite_vip_pop_image: String,
        val share_icon: String
    ):Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteVipImg> = object : Parcelable.Creator<InviteVipImg> {
                override fun createFromParcel(parcel: Parcel): InviteVipImg {
                    return InviteVipImg(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteVipImg?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(download_url)
            parcel.writeString(app_url_qrcode)
            parcel.writeString(invite_vip_image)
            parcel.writeString(invite_vip_pop_image)
            parcel.writeString(share_icon)
        }
    }

    /**
     * Three descriptive strings, written and read in declaration order.
     */
    data class InviteVipDesc(
        val gain_vip: String,
        val invite_user: String,
        val net_invite_vip: String
    ):Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteVipDesc> = object : Parcelable.Creator<InviteVipDesc> {
                override fun createFromParcel(parcel: Parcel): InviteVipDesc {
                    return InviteVipDesc(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteVipDesc?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(gain_vip)
            parcel.writeString(invite_user)
            parcel.writeString(net_invite_vip)
        }
    }

    /**
     * A pair of strings, invite_user followed by vip_day. Each entry of invite_vip_conf takes this
     * form.
     */
    data class InviteVipConf(
        val invite_user: String,
        val vip_day: String
    ):Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteVipConf> = object : Parcelable.Creator<InviteVipConf> {
                override fun createFromParcel(parcel: Parcel): InviteVipConf {
                    return InviteVipConf(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteVipConf?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(invite_user)
            parcel.writeString(vip_day)
        }
    }

    /**
     * A pair of strings, invite_user followed by inviter. Each entry of invite_show takes this
     * form.
     */
    data class InviteShow(
        val invite_user: String,
        val inviter: String
    ):Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteShow> = object : Parcelable.Creator<InviteShow> {
                override fun createFromParcel(parcel: Parcel): InviteShow {
                    return InviteShow(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteShow?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(invite_user)
            parcel.writeString(inviter)
        }
    }

    /**
     * One invited user, stored as six strings. The field order in writeToParcel below must match
     * the constructor argument order used by createFromParcel.
     */
    data class InviteList(
        val user_id: String,
        val im_user_id:String,
        val avatar: String,
        val created: String,
        val gender: String,
        val nickname: String
    ):Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteList> = object : Parcelable.Creator<InviteList> {
                override fun createFromParcel(parcel: Parcel): InviteList {
                    return InviteList(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteList?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents() = 0

        /**
         * Swapping any two lines here without swapping the matching reads would silently place
         * values in the wrong fields, since all six are strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(user_id)
            parcel.writeString(im_user_id)
            parcel.writeString(avatar)
            parcel.writeString(created)
            parcel.writeString(gender)
            parcel.writeString(nickname)
        }
    }
}
