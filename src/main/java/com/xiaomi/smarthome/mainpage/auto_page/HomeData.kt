/*
 * Parcelable wrapper around one EnvInfo whose parcel form is exactly EnvInfo's, since both writing
 * and reading go through EnvInfo's own methods.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** The whole home's part of a module: its environment values. */
@Serializable
data class HomeData(val envInfo: EnvInfo) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        envInfo.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeData> = object : Parcelable.Creator<HomeData> {
            // Reads back what writeToParcel wrote by handing the parcel straight to EnvInfo's
            // creator.
            override fun createFromParcel(parcel: Parcel) = HomeData(EnvInfo.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int): Array<HomeData?> = arrayOfNulls(size)
        }
    }
}
