/*
 * Makes a six-field config record Parcelable by writing four strings and then two ints, reading
 * them back in the same order through the nested Creator exposed as CREATOR.
 */
package com.nortatra.xidi.entity

import android.os.Parcel
import android.os.Parcelable

data class AppConfigsEntity(
        val about_us: String,
        val privacy_protocol: String,
        val service_protocol: String,
        val youth_story: String,
        val service_is_update: Int,
        val privacy_is_update: Int

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(about_us)
        parcel.writeString(privacy_protocol)
        parcel.writeString(service_protocol)
        parcel.writeString(youth_story)
        parcel.writeInt(service_is_update)
        parcel.writeInt(privacy_is_update)
    }
    class Creator:Parcelable.Creator<AppConfigsEntity>{
        override fun createFromParcel(parcel: Parcel): AppConfigsEntity {
            // Each !! throws if the parcel holds null in that string slot.
            return AppConfigsEntity(parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readInt(),parcel.readInt())
        }
        override fun newArray(size: Int): Array<AppConfigsEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppConfigsEntity> = Creator()
    }
}
