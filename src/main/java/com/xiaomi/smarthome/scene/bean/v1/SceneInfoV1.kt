/*
 * Top-level scene record for Android Parcels; writing it also writes the optional setting, which
 * in turn writes its actions and their payloads, so one parcel holds the whole tree as a single
 * sequential stream. Reading mirrors the write order field by field.
 */
package com.xiaomi.smarthome.scene.bean.v1

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoV1(
        val sceneId: Long,
        val type: Int,
        val status: Int,
        val name: String,
        val setting: SceneInfoSettingV1?) : Parcelable {
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SceneInfoV1> {
            override fun createFromParcel(parcel: Parcel): SceneInfoV1 {
                return SceneInfoV1(
                    sceneId = parcel.readLong(),
                    type = parcel.readInt(),
                    status = parcel.readInt(),
                    name = parcel.readString()!!,
                    setting = if (parcel.readInt() == 0) null else SceneInfoSettingV1.CREATOR.createFromParcel(
                        parcel
                    ))
            }

            override fun newArray(size: Int): Array<SceneInfoV1?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(sceneId)
        out.writeInt(type)
        out.writeInt(status)
        out.writeString(name)
        // The int marker precedes the setting so the reader knows whether a nested setting record
        // follows; 0 means null and nothing more is written.
        if (setting == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            setting.writeToParcel(out, flags)
        }
    }
}
