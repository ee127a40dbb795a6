/*
 * A home status module with its device lists, parcelled field by field. Each list is written as
 * its size followed by its elements, and the creator reads them back in the same order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** One status module of the home (existing, fault, working): its devices. */
@Serializable
data class StatusItemModule(
    val name: String,
    val type: String,
    val count: Int,
    val deviceList: MutableList<StatusDeviceItem>,
    val formatList: MutableList<FormatStatusDeviceItem>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        // count is kept as its own field and is not derived from either list's size.
        parcel.writeInt(count)
        parcel.writeInt(deviceList.size)
        deviceList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(formatList.size)
        formatList.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusItemModule> = object : Parcelable.Creator<StatusItemModule> {
            // Field order must match writeToParcel: for 2 devices and no formatted items the
            // parcel holds name, type, count, 2, two device items, then 0.
            override fun createFromParcel(parcel: Parcel) = StatusItemModule(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                MutableList(parcel.readInt()) { StatusDeviceItem.CREATOR.createFromParcel(parcel) },
                MutableList(parcel.readInt()) { FormatStatusDeviceItem.CREATOR.createFromParcel(parcel) }
            )

            override fun newArray(size: Int): Array<StatusItemModule?> = arrayOfNulls(size)
        }
    }
}
