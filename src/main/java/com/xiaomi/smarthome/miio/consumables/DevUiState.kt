/*
 * One device's screen state in a consumables group, parcelled field by field, with its consumable
 * list written as a size followed by the items.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One device of a consumables group as the screen shows it, with its consumables.
 */
@Serializable
@Keep
data class DevUiState(
    val model: String,
    val did: String,
    val iconURL: String,
    val title: String,
    val tagText: String,
    val consumableUiStateList: List<ConsumeItemUiState>,
    val ignoreCleanable: Boolean,
    val roomName: String,
    val isOnline: Boolean,
    val bleGateway: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(model)
        dest.writeString(did)
        dest.writeString(iconURL)
        dest.writeString(title)
        dest.writeString(tagText)
        // The size comes first so the creator knows how many ConsumeItemUiState entries to read.
        dest.writeInt(consumableUiStateList.size)
        consumableUiStateList.forEach { it.writeToParcel(dest, flags) }
        // Booleans travel as ints, 1 for true and 0 for false; the creator treats any non-zero int
        // as true.
        dest.writeInt(if (ignoreCleanable) 1 else 0)
        dest.writeString(roomName)
        dest.writeInt(if (isOnline) 1 else 0)
        dest.writeInt(if (bleGateway) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DevUiState> = object : Parcelable.Creator<DevUiState> {
            // Reads in writeToParcel's exact order: five strings, the list size and items,
            // ignoreCleanable, roomName, then isOnline and bleGateway; moving a write without its
            // read shifts every later field.
            override fun createFromParcel(parcel: Parcel) = DevUiState(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                List(parcel.readInt()) { ConsumeItemUiState.CREATOR.createFromParcel(parcel) },
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<DevUiState?> = arrayOfNulls(size)
        }
    }
}
