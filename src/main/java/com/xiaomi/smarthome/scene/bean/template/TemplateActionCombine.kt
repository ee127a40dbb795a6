/*
 * Holds one action combine and writes it to a Parcel as its id, then its name and icon strings;
 * the CREATOR reads the same three values back in that order.
 */
package com.xiaomi.smarthome.scene.bean.template

import android.os.Parcel
import android.os.Parcelable

data class TemplateActionCombine(
    val combineId: Long,
    val combineName: String,
    val combineIcon: String
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(combineId)
        out.writeString(combineName)
        out.writeString(combineIcon)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateActionCombine> {
            override fun createFromParcel(parcel: Parcel): TemplateActionCombine {
                // The !! turns a null string read into a NullPointerException; writeToParcel
                // writes these non-null properties, so it does not write null here.
                return TemplateActionCombine(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TemplateActionCombine>(size)
        }
    }
}
