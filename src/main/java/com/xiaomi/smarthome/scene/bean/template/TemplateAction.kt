/*
 * Flattens a template's action groups and combines into a Parcel and rebuilds them in the same
 * order. writeToParcel writes the group count followed by each group's fields, then the combine
 * count followed by each combine's fields. createFromParcel reads a count, then reads that many
 * elements through each element type's CREATOR, so both sides must keep this exact sequence.
 */
package com.xiaomi.smarthome.scene.bean.template

import android.os.Parcel
import android.os.Parcelable

data class TemplateAction(
    val groupList: ArrayList<TemplateActionGroup>,
    val combineList: ArrayList<TemplateActionCombine>,
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The count prefix is the only marker of where the group list ends; an empty list
            // writes 0 and reads back as an empty list.
            writeInt(groupList.size)
            groupList.forEach {
                // Elements are written inline with no null or type marker, so the reader must call
                // the matching CREATOR directly.
                it.writeToParcel(this, flags)
            }
            writeInt(combineList.size)
            combineList.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateAction> {
            override fun createFromParcel(parcel: Parcel): TemplateAction {
                // The count is also the ArrayList capacity, so a negative count from a misaligned
                // parcel makes the constructor throw.
                return TemplateAction(
                    parcel.readInt().let { count ->
                        ArrayList<TemplateActionGroup>(count).apply {
                            repeat(count) {
                                add(TemplateActionGroup.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    parcel.readInt().let { count ->
                        ArrayList<TemplateActionCombine>(count).apply {
                            repeat(count) {
                                add(TemplateActionCombine.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }

                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TemplateAction>(size)
        }
    }
}
