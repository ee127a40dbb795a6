/*
 * Carries an action payload across Android Parcels as six flat values, strings and longs
 * interleaved; createFromParcel must read exactly the order writeToParcel writes, since a Parcel
 * holds no field names and a misaligned read shifts every later value, including any record
 * written after it in the same parcel.
 */
package com.xiaomi.smarthome.scene.bean.v1

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoPayloadV1(
        val command: String,
        val delayTime: Long,
        val did: String,
        val tempId: Long,
        val totalLength: Long,
        val value: String) : Parcelable {
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SceneInfoPayloadV1> {
            override fun createFromParcel(parcel: Parcel): SceneInfoPayloadV1 {
                // Each readString()!! throws if the parcel held a null string at that point.
                return SceneInfoPayloadV1(
                    command = parcel.readString()!!,
                    delayTime = parcel.readLong(),
                    did = parcel.readString()!!,
                    tempId = parcel.readLong(),
                    totalLength = parcel.readLong(),
                    value = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SceneInfoPayloadV1?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(command)
        out.writeLong(delayTime)
        out.writeString(did)
        out.writeLong(tempId)
        out.writeLong(totalLength)
        out.writeString(value)
    }
}
