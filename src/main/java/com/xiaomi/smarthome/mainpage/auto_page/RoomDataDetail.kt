/*
 * Holds a room's optional environment info, a device count and its device list, and flattens them
 * into a parcel and back. The layout is a presence flag, the EnvInfo body only when the flag is 1,
 * devInfoCount, the list size, then each Dev in order; createFromParcel reads the same sequence.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class RoomDataDetail(
    val envInfo: EnvInfo?,
    val devInfoCount: Int,
    val devs: List<Dev>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<RoomDataDetail> = object : Parcelable.Creator<RoomDataDetail> {
            override fun createFromParcel(source: Parcel): RoomDataDetail {
                // Any nonzero flag counts as present, matching the 1 written for a non-null
                // envInfo.
                val hasEnvInfo = source.readInt() != 0
                val envInfo = if (hasEnvInfo) EnvInfo.CREATOR.createFromParcel(source) else null
                val devInfoCount = source.readInt()
                // The written size drives the loop: a size of 3 reads three Dev entries, and 0
                // yields an empty list.
                val devsSize = source.readInt()
                val devs = ArrayList<Dev>(devsSize)
                for (i in 0 until devsSize) {
                    devs.add(Dev.CREATOR.createFromParcel(source))
                }

                return RoomDataDetail(envInfo, devInfoCount, devs)
            }

            override fun newArray(size: Int): Array<RoomDataDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            if (envInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                envInfo.writeToParcel(dest, flags)
            }
            writeInt(devInfoCount)
            writeInt(devs.size)
            devs.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
}
