/*
 * Holds one scene action and flattens it to and from an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and CREATOR reads them back in that same order. The optional payload is
 * preceded by a 1 or 0 flag, and when it is present its own CREATOR and writeToParcel continue on
 * the same parcel.
 */
package com.xiaomi.smarthome.scene.bean.v2

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoActionV2(
    val groupId: Long,
    val id: Long,
    val order: Int,
    val type: Int,
    val name: String,
    val payload: SceneInfoPayloadV2?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SceneInfoActionV2> = object : Parcelable.Creator<SceneInfoActionV2> {
            override fun createFromParcel(parcel: Parcel) = SceneInfoActionV2(
                groupId = parcel.readLong(),
                id = parcel.readLong(),
                order = parcel.readInt(),
                type = parcel.readInt(),
                name = parcel.readString()!!,
                payload = if (parcel.readInt() == 0) {
                    null
                } else {
                    SceneInfoPayloadV2.CREATOR.createFromParcel(parcel)
                }
            )

            override fun newArray(size: Int): Array<SceneInfoActionV2?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(groupId)
        parcel.writeLong(id)
        parcel.writeInt(order)
        parcel.writeInt(type)
        parcel.writeString(name)
        // An action without a payload writes only the 0 flag, so the reader sees 0 and returns
        // null without reading any further.
        payload?.also { payload ->
            parcel.writeInt(1)
            payload.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }
}
