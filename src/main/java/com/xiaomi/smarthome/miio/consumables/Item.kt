/*
 * One consumables group, parcelled as three ints followed by its optional ConsumesData list.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One group of the consumables reply: its state (a Classify value), how many consumables it
 * holds, how many of them are ignored, and the devices with their consumables.
 */
@Serializable
@Keep
data class Item(
    val state: Int,
    val count: Int,
    val ignore_count: Int,
    val consumes_data: List<ConsumesData>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(state)
        dest.writeInt(count)
        dest.writeInt(ignore_count)
        if (consumes_data == null) {
            // -1 marks a null list so that it comes back as null, while an empty list writes 0 and
            // comes back empty.
            dest.writeInt(-1)
        } else {
            dest.writeInt(consumes_data.size)
            consumes_data.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                // Reads state, count and ignore_count in the order they were written.
                val state = parcel.readInt()
                val count = parcel.readInt()
                val ignoreCount = parcel.readInt()
                val size = parcel.readInt()
                // Any negative size reads as null; for size 2 the creator reads two ConsumesData
                // entries in order.
                val data = if (size < 0) null else List(size) { ConsumesData.CREATOR.createFromParcel(parcel) }
                return Item(state, count, ignoreCount, data)
            }

            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }
    }
}
