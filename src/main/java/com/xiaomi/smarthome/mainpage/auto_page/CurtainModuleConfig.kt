/*
 * Holds a curtain card's name, order and rooms, and can be both serialized and parceled.
 * writeToParcel writes the name, the order, the room count and then each room, and CREATOR reads
 * those same fields back in the same order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * 窗帘卡片模块配置
 */
@Serializable
data class CurtainModuleConfig(
    override val name: String,
    override val order: Int,
    override val roomData: List<RoomData>
) : CommonCardModuleModelConfig(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(order)
        // The count tells createFromParcel how many rooms follow; for example, 2 makes it read two
        // RoomData entries.
        dest.writeInt(roomData.size)
        roomData.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CurtainModuleConfig> {
            override fun createFromParcel(parcel: Parcel): CurtainModuleConfig {
                // Reads must follow the write order exactly, and a null name fails the !! check.
                return CurtainModuleConfig(
                    parcel.readString()!!,
                    parcel.readInt(),
                    mutableListOf<RoomData>().apply {
                        repeat(parcel.readInt()) { add(RoomData.CREATOR.createFromParcel(parcel)) }
                    }
                )
            }

            override fun newArray(size: Int): Array<CurtainModuleConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
