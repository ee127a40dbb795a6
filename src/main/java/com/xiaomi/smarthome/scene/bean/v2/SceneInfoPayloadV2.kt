/*
 * Holds the payload of a scene action and serializes it to a Parcel as five scalar fields followed
 * by a count-prefixed list of value entries. createFromParcel reads in exactly the order that
 * writeToParcel writes. Each entry is handed to SceneInfoPayloadValueV2's own reader and writer on
 * the same parcel, so the parcel position moves through the nested records with no separators
 * between them.
 */
package com.xiaomi.smarthome.scene.bean.v2

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoPayloadV2(
    val command: String,
    val delayTime: Long,
    val deviceName: String,
    val did: String,
    val model: String,
    val valueList: List<SceneInfoPayloadValueV2>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SceneInfoPayloadV2> = object : Parcelable.Creator<SceneInfoPayloadV2> {
            override fun createFromParcel(parcel: Parcel): SceneInfoPayloadV2 {
                val command = parcel.readString()!!
                val delayTime = parcel.readLong()
                val deviceName = parcel.readString()!!
                val did = parcel.readString()!!
                val model = parcel.readString()!!
                // The count written by writeToParcel tells how many entries follow; for example, a
                // count of 2 makes the loop read two value records, and 0 gives an empty list.
                val valueCount = parcel.readInt()
                val valueList = ArrayList<SceneInfoPayloadValueV2>(valueCount)
                for (index in 0 until valueCount) {
                    valueList.add(SceneInfoPayloadValueV2.CREATOR.createFromParcel(parcel))
                }
                return SceneInfoPayloadV2(
                    command = command,
                    delayTime = delayTime,
                    deviceName = deviceName,
                    did = did,
                    model = model,
                    valueList = valueList
                )
            }

            override fun newArray(size: Int): Array<SceneInfoPayloadV2?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.command)
        parcel.writeLong(this.delayTime)
        parcel.writeString(this.deviceName)
        parcel.writeString(this.did)
        parcel.writeString(this.model)
        parcel.writeInt(this.valueList.size)
        this.valueList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }
}
