/*
 * Wraps an optional list of Item records and moves it through an Android Parcel. The parceled form
 * is a presence flag, then the item count, then each item written by Item's own writeToParcel and
 * read back through Item.CREATOR in the same order.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Consumables(
    val items: List<Item>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes only flag 0; an empty list writes 1 then 0 and comes back as an empty
        // list, not null.
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items.size)
            items.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Consumables> = object : Parcelable.Creator<Consumables> {
            override fun createFromParcel(parcel: Parcel): Consumables {
                val items = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count is read first, then that many items in sequence; for example, flag
                    // 1 followed by count 2 reads two Items.
                    MutableList(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) }
                }
                return Consumables(items)
            }

            override fun newArray(size: Int): Array<Consumables?> {
                return arrayOfNulls(size)
            }
        }
    }

}
