/*
 * Carries an image path and optional position through an Android Parcel, so writeToParcel and
 * createFromParcel must write and read the fields in the same order.
 */
package com.galridor.module_base.bean

import android.os.Parcel
import android.os.Parcelable

data class PreviewImageInfo(
    var imagePath: String? = null,
    var position: Int? = 0

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        // A leading 1/0 flag marks whether a position value follows
        val position = position
        if (position != null) {
            parcel.writeInt(1)
            parcel.writeInt(position)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreviewImageInfo> {
        override fun createFromParcel(parcel: Parcel): PreviewImageInfo {
            // Reads in the order written: position 5 is stored as 1 then 5 and comes back as 5,
            // while a stored 0 flag comes back as null.
            return PreviewImageInfo(parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<com.galridor.module_base.bean.PreviewImageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
