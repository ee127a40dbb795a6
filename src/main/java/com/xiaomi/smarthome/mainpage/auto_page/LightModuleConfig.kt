/*
 * Carries a named, ordered module config and its room list across Android Parcel boundaries, and
 * is also marked for kotlinx serialization. writeToParcel writes name, order, the room count and
 * then each RoomData, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class LightModuleConfig(override val name: String, override val order: Int, override val roomData: List<RoomData>) : CommonCardModuleModelConfig(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(order)
        // Size followed by the bare elements, without per-item null markers
        parcel.writeInt(roomData.size)
        for (data in roomData) {
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LightModuleConfig> = object : Parcelable.Creator<LightModuleConfig> {
            override fun createFromParcel(parcel: Parcel): LightModuleConfig {
                // The assertion matches the non-null name written above, so a parcel holding a
                // null string here would throw.
                val name = parcel.readString()!!
                val order = parcel.readInt()
                val size = parcel.readInt()
                val roomData = ArrayList<RoomData>(size)
                for (i in 0 until size) {
                    // No per-item boundaries are stored, so each RoomData's CREATOR must consume
                    // exactly what its writeToParcel wrote.
                    roomData.add(RoomData.CREATOR.createFromParcel(parcel))
                }
                return LightModuleConfig(name, order, roomData)
            }

            override fun newArray(size: Int): Array<LightModuleConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
