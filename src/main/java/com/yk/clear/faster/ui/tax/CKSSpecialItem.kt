/*
 * Holds one deduction item's name, amount and ticked state, and makes it Parcelable so lists of it
 * can travel between activities in Intent extras.
 */
package com.yk.clear.faster.ui.tax

import android.os.Parcel
import android.os.Parcelable

class CKSSpecialItem(var name: String, var account: Int, var isCheck: Boolean) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them, and the flag comes back true
     * for any nonzero int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(account)
        parcel.writeInt(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CKSSpecialItem> = object : Parcelable.Creator<CKSSpecialItem> {
            override fun createFromParcel(parcel: Parcel): CKSSpecialItem {
                return CKSSpecialItem(parcel)
            }

            override fun newArray(size: Int): Array<CKSSpecialItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
