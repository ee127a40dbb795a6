/*
 * Carries a module config made of a name, an order, optional home data and a list of rooms, both
 * through kotlinx serialization and across Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must use the same field sequence: name, order, a home-data presence
 * flag, the home data if the flag is set, the room count, then each room in list order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class EnvModuleConfig(
    override val name: String,
    override val order: Int,
    val homeData: HomeData?,
    override val roomData: List<RoomData>
) : Parcelable, CommonCardModuleModelConfig() {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeInt(order)
        // The 1/0 flag tells the reader whether HomeData bytes follow, so a null homeData writes
        // only 0 and nothing else.
        writeInt(if (homeData != null) 1 else 0)
        homeData?.writeToParcel(this, flags)
        // Writing the count first lets the reader pre-size its list and repeat exactly that many
        // times; an empty list writes 0 and no room data.
        writeInt(roomData.size)
        roomData.forEach { it.writeToParcel(this, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EnvModuleConfig> = object : Parcelable.Creator<EnvModuleConfig> {
            override fun createFromParcel(parcel: Parcel): EnvModuleConfig = with(parcel) {
                val name = readString()!!
                val order = readInt()
                val hasHomeData = readInt() != 0
                val homeData = if (hasHomeData) HomeData.CREATOR.createFromParcel(this) else null
                val roomCount = readInt()
                val rooms = ArrayList<RoomData>(roomCount)
                repeat(roomCount) { rooms.add(RoomData.CREATOR.createFromParcel(this)) }
                EnvModuleConfig(name, order, homeData, rooms)
            }

            override fun newArray(size: Int): Array<EnvModuleConfig?> = arrayOfNulls(size)
        }
    }
}
