/*
 * Holds one device's watched-property status: the property to track, the value sets to match or
 * exclude, its current value, an optional countdown, a hidden flag and an update time. The class
 * can be serialized with kotlinx and passed between Android components through a Parcel. Equality
 * and hashing look only at the device id and the mutable status fields. writeToParcel and
 * CREATOR.createFromParcel must read and write the fields in exactly the same order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class StatusDeviceItem(
    val did: String,
    val model: String,
    val target_prop: String,
    val exclude_values: Set<String>,
    val target_values: Set<String>,
    var cur_value: String,
    val countdown_prop: String,
    var countdown_value: String,
    var countdown_target: Int,
    var hidden: Boolean,
    var update_time: Long
) : Parcelable {
    // 添加equals方法用于比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusDeviceItem) return false

        // Only did, cur_value, countdown_value, hidden and update_time are compared, so two items
        // that differ only in model, property names, value sets or countdown_target are equal.
        return did == other.did &&
                cur_value == other.cur_value &&
                countdown_value == other.countdown_value &&
                hidden == other.hidden &&
                update_time == other.update_time
    }

    /**
     * 重写hashCode
     */
    override fun hashCode(): Int {
        // Uses the same five fields as equals, so equal items always hash the same; mutating
        // cur_value, countdown_value, hidden or update_time on an item stored in a hash set
        // changes its hash.
        var result = did.hashCode()
        result = 31 * result + cur_value.hashCode()
        result = 31 * result + countdown_value.hashCode()
        result = 31 * result + hidden.hashCode()
        result = 31 * result + update_time.hashCode()
        return result
    }

    // 添加toString方法
    override fun toString(): String {
        return "StatusDeviceItem(did='$did', model='$model', target_prop='$target_prop', " +
                "exclude_values=$exclude_values, target_values=$target_values, " +
                "cur_value='$cur_value', countdown_prop='$countdown_prop', " +
                "countdown_value='$countdown_value', countdown_target=$countdown_target, " +
                "hidden=$hidden, update_time=$update_time)"
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(did)
        out.writeString(model)
        out.writeString(target_prop)
        // Each set is written as its size followed by its strings, so {"on","off"} becomes 2,
        // "on", "off"; createFromParcel reads the count first and loops that many times.
        out.writeInt(exclude_values.size)
        exclude_values.forEach { out.writeString(it) }
        out.writeInt(target_values.size)
        target_values.forEach { out.writeString(it) }
        out.writeString(cur_value)
        out.writeString(countdown_prop)
        out.writeString(countdown_value)
        out.writeInt(countdown_target)
        // The Boolean is written as the int 1 or 0, and reading treats any nonzero value as true.
        out.writeInt(if (hidden) 1 else 0)
        out.writeLong(update_time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusDeviceItem> = object : Parcelable.Creator<StatusDeviceItem> {
            override fun createFromParcel(parcel: Parcel): StatusDeviceItem {
                // The !! throws if a null string was read; writeToParcel only writes the non-null
                // String fields, so a matching parcel never holds null here.
                val did = parcel.readString()!!
                val model = parcel.readString()!!
                val target_prop = parcel.readString()!!
                val exclude_values = mutableSetOf<String>()
                repeat(parcel.readInt()) {
                    exclude_values.add(parcel.readString()!!)
                }
                val target_values = mutableSetOf<String>()
                repeat(parcel.readInt()) {
                    target_values.add(parcel.readString()!!)
                }
                val cur_value = parcel.readString()!!
                val countdown_prop = parcel.readString()!!
                val countdown_value = parcel.readString()!!
                val countdown_target = parcel.readInt()
                val hidden = parcel.readInt() != 0
                val update_time = parcel.readLong()
                return StatusDeviceItem(
                    did,
                    model,
                    target_prop,
                    exclude_values,
                    target_values,
                    cur_value,
                    countdown_prop,
                    countdown_value,
                    countdown_target,
                    hidden,
                    update_time
                )
            }

            // Returns an array of nulls for the framework to fill when it unparcels arrays of
            // items.
            override fun newArray(size: Int): Array<StatusDeviceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
