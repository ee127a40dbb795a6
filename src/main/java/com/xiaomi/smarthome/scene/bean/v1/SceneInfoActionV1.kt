/*
 * Carries one scene action across Android Parcels: writeToParcel writes the fields in a fixed
 * order and CREATOR reads them back in that same order, so any field change must be made on both
 * sides. An optional payload follows an int presence marker.
 */
package com.xiaomi.smarthome.scene.bean.v1

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoActionV1(
        val id: Long,
        val keyName: String,
        val model: String,
        val name: String,
        val type: Int,
        val payload: SceneInfoPayloadV1?) : Parcelable {
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SceneInfoActionV1> {
            override fun createFromParcel(parcel: Parcel): SceneInfoActionV1 {
                return SceneInfoActionV1(
                    id = parcel.readLong(),
                    keyName = parcel.readString()!!,
                    model = parcel.readString()!!,
                    name = parcel.readString()!!,
                    type = parcel.readInt(),
                    payload = if (parcel.readInt() == 0) null else SceneInfoPayloadV1.CREATOR.createFromParcel(
                        parcel
                    ))
            }

            override fun newArray(size: Int): Array<SceneInfoActionV1?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(keyName)
        out.writeString(model)
        out.writeString(name)
        out.writeInt(type)
        // The 0/1 marker lets the reader tell absent from present; with 1, the payload's own
        // fields follow directly and are read back by the payload creator from that same position.
        if (payload == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            payload.writeToParcel(out, flags)
        }
    }
}
