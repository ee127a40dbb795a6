/*
 * Carries a scene's setting across Android Parcels: the action list is written as a count followed
 * by each action's full record, then the two strings. Reading rebuilds the list by calling the
 * action creator once per counted record.
 */
package com.xiaomi.smarthome.scene.bean.v1

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoSettingV1(
        val actionList: MutableList<SceneInfoActionV1>,
        val commonUse: String,
        val enable: String) : Parcelable {
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SceneInfoSettingV1> {
            override fun createFromParcel(parcel: Parcel): SceneInfoSettingV1 {
                return SceneInfoSettingV1(
                    actionList = mutableListOf<SceneInfoActionV1>().apply {
                        // The range end is read once, so a parcel holding 2 reads two action
                        // records and then continues at commonUse; 0 gives an empty list.
                        for (i in 0 until parcel.readInt()) {
                            add(SceneInfoActionV1.CREATOR.createFromParcel(parcel))
                        }
                    },
                    commonUse = parcel.readString()!!,
                    enable = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SceneInfoSettingV1?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(actionList.size)
        actionList.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeString(commonUse)
        out.writeString(enable)
    }
}
