/*
 * Holds a three-level region tree (root, provinces, cities) that can be passed through an Android
 * Parcel. Each level writes its child count, then each child in order, then its own name. The
 * matching CREATOR reads in exactly that order, so any change to the write sequence must be
 * mirrored in the read sequence.
 */
package com.nortatra.xidi.entity

import android.os.Parcel
import android.os.Parcelable

data class CityTreeEntity(
    var children: List<Province>,
    val name: String
): Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes first so createFromParcel knows how many Province records to read before
        // the name; two provinces give the int 2, both province blocks, then the root name.
        parcel.writeInt(children.size)
        // Each child is written with flags 0 regardless of the flags passed in.
        children.forEach { it.writeToParcel(parcel,0) }
        parcel.writeString(name)
    }

    companion object CREATOR: Parcelable.Creator<CityTreeEntity> {
        override fun createFromParcel(parcel: Parcel): CityTreeEntity {
            val count = parcel.readInt()
            // Children are read before the name, mirroring writeToParcel; reading the name first
            // would misalign every later field.
            return CityTreeEntity(
                ArrayList<Province>(count)
                    .apply {
                        for (i in 0 until count) {
                            add(Province.CREATOR.createFromParcel(parcel))
                        }
                    },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CityTreeEntity?> {
            return arrayOfNulls(size)
        }
    }

    data class Province(
        var children: List<City>,
        val name: String
    ): Parcelable{
        /**
         * Returns only the name rather than the data-class form that would list every city.
         */
        override fun toString(): String {
            return name
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(children.size)
            children.forEach { it.writeToParcel(parcel,0) }
            parcel.writeString(name)
        }

        companion object CREATOR: Parcelable.Creator<Province> {
            override fun createFromParcel(parcel: Parcel): Province {
                // Uses the same layout as the root: city count, each city record, then the
                // province name.
                val count = parcel.readInt()
                return Province(
                    ArrayList<City>(count)
                        .apply {
                            for (i in 0 until count) {
                                add(City.CREATOR.createFromParcel(parcel))
                            }
                        },
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Province?> {
                return arrayOfNulls(size)
            }
        }

        data class City(
            val name: String
        ): Parcelable {
            override fun toString(): String {
                return name
            }

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A City carries only its name, so its whole record is one string.
                parcel.writeString(name)
            }

            companion object CREATOR: Parcelable.Creator<City> {
                override fun createFromParcel(parcel: Parcel): City {
                    return City(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<City?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
