/*
 * Holds three string readings, hum, pm25 and temp, which work both with kotlinx.serialization and
 * as an Android Parcelable whose reader and writer mirror each other.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class EnvInfo(
    val hum: String,
    val pm25: String,
    val temp: String
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EnvInfo> = object : Parcelable.Creator<EnvInfo> {
            override fun createFromParcel(parcel: Parcel): EnvInfo {
                // These reads follow the write order in writeToParcel.
                return EnvInfo(
                    hum = parcel.readString()!!,
                    pm25 = parcel.readString()!!,
                    temp = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<EnvInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // All three fields are strings, so reordering these writes without the reads would swap
        // values silently instead of failing.
        parcel.writeString(hum)
        parcel.writeString(pm25)
        parcel.writeString(temp)
    }
}
