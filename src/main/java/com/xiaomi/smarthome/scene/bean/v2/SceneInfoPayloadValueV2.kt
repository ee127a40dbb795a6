/*
 * Holds a device id with two integer identifiers and writes them to a Parcel as one string and two
 * ints.
 */
package com.xiaomi.smarthome.scene.bean.v2

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoPayloadValueV2(
    val did: String,
    val piid: Int,
    val siid: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SceneInfoPayloadValueV2> = object : Parcelable.Creator<SceneInfoPayloadValueV2> {
            override fun createFromParcel(parcel: Parcel): SceneInfoPayloadValueV2 {
                // Kotlin evaluates arguments left to right, so the two readInt calls fill piid and
                // then siid, matching the write order.
                return SceneInfoPayloadValueV2(parcel.readString()!!, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<SceneInfoPayloadValueV2?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.did)
        parcel.writeInt(this.piid)
        parcel.writeInt(this.siid)
    }
}
