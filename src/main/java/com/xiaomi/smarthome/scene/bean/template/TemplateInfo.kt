/*
 * Describes a template with seven strings, an enabled flag and its nested TemplateAction, and
 * carries them across a Parcel. The strings go first in declaration order, then the flag as an
 * int, then the action's count-prefixed lists written straight into the same parcel. The reader
 * consumes the fields in that same order.
 */
package com.xiaomi.smarthome.scene.bean.template

import android.os.Parcel
import android.os.Parcelable

data class TemplateInfo(
    val templateId: String,
    val version: String,
    val shortDesc: String,
    val desc: String,
    val name: String,
    val logoUrl: String,
    val pictureUrl: String,
    val enable: Boolean,
    val action: TemplateAction
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(templateId)
        out.writeString(version)
        out.writeString(shortDesc)
        out.writeString(desc)
        out.writeString(name)
        out.writeString(logoUrl)
        out.writeString(pictureUrl)
        // The flag is stored as an int: true becomes 1 and false becomes 0, and the reader treats
        // any nonzero value as true.
        out.writeInt(if (enable) 1 else 0)
        // The action has no length prefix of its own, so any field added after it must also be
        // read after the action.
        action.writeToParcel(out, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateInfo> {
            override fun createFromParcel(parcel: Parcel): TemplateInfo {
                return TemplateInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    TemplateAction.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TemplateInfo>(size)
        }
    }
}
