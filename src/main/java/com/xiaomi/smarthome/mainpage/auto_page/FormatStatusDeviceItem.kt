/*
 * Holds one device's display-ready status: ids, names, status text, icon, room and home, plus a
 * hidden flag. It is serializable and Parcelable, and the parcel form is seven strings followed by
 * hiddenState as an int, written and read in the same fixed order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class FormatStatusDeviceItem(
    val did: String,
    val deviceName: String,
    val subName: String,
    val statusValue: String,
    val icon: String,
    val roomName: String,
    val homeName: String,
    val hiddenState: Boolean
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(did)
        parcel.writeString(deviceName)
        parcel.writeString(subName)
        parcel.writeString(statusValue)
        parcel.writeString(icon)
        parcel.writeString(roomName)
        parcel.writeString(homeName)
        // Parcel has no boolean write here, so true becomes 1 and false becomes 0; the reader
        // treats any nonzero value as true.
        parcel.writeInt(if (hiddenState) 1 else 0)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormatStatusDeviceItem> = object : Parcelable.Creator<FormatStatusDeviceItem> {
            override fun createFromParcel(parcel: Parcel): FormatStatusDeviceItem {
                // Arguments are positional, so the reads must follow the write order exactly;
                // swapping two writeString calls would swap those fields without any error.
                return FormatStatusDeviceItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<FormatStatusDeviceItem?> = arrayOfNulls(size)
        }
    }
}
