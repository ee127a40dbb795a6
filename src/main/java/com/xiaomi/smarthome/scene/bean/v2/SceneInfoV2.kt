/*
 * Holds a scene's identifiers, name, type, two flags and its ordered actions, and serializes the
 * whole tree to an Android Parcel. writeToParcel writes the strings, then the ints, then a count
 * and each action's own parcel form. createFromParcel must consume the same sequence, passing
 * every action to SceneInfoActionV2's reader, which in turn reads its nested payload. Changing the
 * order or type of any write without making the same change in the reader shifts every later read.
 */
package com.xiaomi.smarthome.scene.bean.v2

import android.os.Parcel
import android.os.Parcelable

data class SceneInfoV2(
    val sceneId: String,
    val uid: String,
    val homeId: String,
    val name: String,
    val templateId: String,
    val type: Int,
    val enable: Boolean,
    val commonUse: Boolean,
    val actionList: List<SceneInfoActionV2>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SceneInfoV2> = object : Parcelable.Creator<SceneInfoV2> {
            override fun createFromParcel(parcel: Parcel): SceneInfoV2 {
                val sceneId = parcel.readString()!!
                val uid = parcel.readString()!!
                val homeId = parcel.readString()!!
                val name = parcel.readString()!!
                val templateId = parcel.readString()!!
                val type = parcel.readInt()
                // Booleans are stored as ints: any non-zero value reads as true, while the writer
                // only writes 1 or 0.
                val enable = parcel.readInt() != 0
                val commonUse = parcel.readInt() != 0
                // A count of 3 makes the loop read three consecutive action records before
                // returning.
                val actionCount = parcel.readInt()
                val actionList = ArrayList<SceneInfoActionV2>(actionCount)
                for (index in 0 until actionCount) {
                    actionList.add(SceneInfoActionV2.CREATOR.createFromParcel(parcel))
                }
                return SceneInfoV2(
                    sceneId = sceneId,
                    uid = uid,
                    homeId = homeId,
                    name = name,
                    templateId = templateId,
                    type = type,
                    enable = enable,
                    commonUse = commonUse,
                    actionList = actionList
                )
            }

            override fun newArray(size: Int): Array<SceneInfoV2?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.sceneId)
        parcel.writeString(this.uid)
        parcel.writeString(this.homeId)
        parcel.writeString(this.name)
        parcel.writeString(this.templateId)
        parcel.writeInt(this.type)
        parcel.writeInt(if (this.enable) 1 else 0)
        parcel.writeInt(if (this.commonUse) 1 else 0)
        parcel.writeInt(this.actionList.size)
        this.actionList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }
}
