/*
 * Carries a room's id, name and detail as a kotlinx-serializable value that can also cross Android
 * parcels. The parcel order is id, name, then the detail's own layout, and the reader must match
 * the writer exactly.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import kotlinx.serialization.Serializable

@Serializable
data class RoomData(
    val roomId: String,
    val roomName: String,
    val detail: RoomDataDetail
) : android.os.Parcelable {
    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<RoomData> = object : android.os.Parcelable.Creator<RoomData> {
            override fun createFromParcel(source: android.os.Parcel): RoomData {
                // The !! throws on a null string, but the writer never produces one because both
                // fields are non-null.
                val roomId = source.readString()!!
                val roomName = source.readString()!!
                val detail = RoomDataDetail.CREATOR.createFromParcel(source)
                return RoomData(roomId, roomName, detail)
            }

            override fun newArray(size: Int): Array<RoomData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.apply {
            writeString(roomId)
            writeString(roomName)
            detail.writeToParcel(dest, flags)
        }
    }
}
