/*
 * Holds one consumable record that kotlinx.serialization can encode and that Android can pass
 * between components as a Parcelable. writeToParcel writes every field in constructor order, and
 * CREATOR reads them back in that same order. The two sides must change together, or each later
 * field is read from the wrong position.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Detail(
    val id: Long,
    val change_instruction: List<ChangeInstruction>?,
    val consumable_type: String,
    val description: String,
    val exhaust: String,
    val extra_url: String,
    val inadeq: String,
    val intro: String?,
    val left_time: String,
    val pic_urls: List<String>,
    val prop: String,
    val reset_method: String,
    val reset_state: Int,
    val state: Int,
    val total_life: String,
    val update_time: Int,
    val value: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // Presence flag, then size and elements of the optional list
        if (change_instruction == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(change_instruction.size)
            // Each element writes itself in turn, so the reader in ChangeInstruction must consume
            // exactly those bytes for the next fields to line up.
            change_instruction.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(consumable_type)
        parcel.writeString(description)
        parcel.writeString(exhaust)
        parcel.writeString(extra_url)
        parcel.writeString(inadeq)
        // intro is the only nullable string here, and its reader below does not force it to be
        // non-null.
        parcel.writeString(intro)
        parcel.writeString(left_time)
        parcel.writeStringList(pic_urls)
        parcel.writeString(prop)
        parcel.writeString(reset_method)
        parcel.writeInt(reset_state)
        parcel.writeInt(state)
        parcel.writeString(total_life)
        parcel.writeInt(update_time)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Detail> = object : Parcelable.Creator<Detail> {
            // Every non-null string is read with !!, so a null in any of those slots throws a
            // NullPointerException.
            override fun createFromParcel(parcel: Parcel): Detail = Detail(
                parcel.readLong(),
                if (parcel.readInt() != 0) {
                    // With flag 1 and size 2, this makes two ChangeInstruction reads. With flag 0,
                    // no size is read and the list stays null.
                    MutableList(parcel.readInt()) {
                        ChangeInstruction.CREATOR.createFromParcel(parcel)
                    }
                } else null,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )

            // Lets Android allocate arrays of Detail, with every slot starting as null.
            override fun newArray(size: Int): Array<Detail?> = arrayOfNulls(size)
        }
    }
}
