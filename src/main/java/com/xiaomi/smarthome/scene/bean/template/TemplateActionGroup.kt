/*
 * Holds one action group and writes it to a Parcel as id, styleId, desc and combineId, in that
 * order.
 */
package com.xiaomi.smarthome.scene.bean.template

import android.os.Parcel
import android.os.Parcelable

data class TemplateActionGroup(
    val id: Long,
    val styleId: Long,
    val desc: String,
    val combineId: Long,
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeLong(styleId)
        out.writeString(desc)
        out.writeLong(combineId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateActionGroup> {
            override fun createFromParcel(parcel: Parcel): TemplateActionGroup {
                // Reads must follow the write order exactly because Parcel stores no field names.
                // Swapping the first two reads would quietly mix id and styleId, since both are
                // longs.
                return TemplateActionGroup(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TemplateActionGroup>(size)
        }
    }
}
