/*
 * A key and value pair that parcels as two strings, written and read in the same order.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** One property of a device's target props: its key and value. */
@Serializable
data class KV(val key: String, val value: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KV> = object : Parcelable.Creator<KV> {
            // The !! asserts that both strings are present, which holds for parcels written by
            // writeToParcel because key and value are non-null.
            override fun createFromParcel(parcel: Parcel) = KV(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<KV?> = arrayOfNulls(size)
        }
    }
}
