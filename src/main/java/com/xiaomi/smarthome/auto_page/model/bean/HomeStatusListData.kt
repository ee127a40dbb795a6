/*
 * Carries one status entry for display and supports both kotlinx serialization and Android
 * parceling. writeToParcel and CREATOR must agree on field order: name, subName, host, icon,
 * lottie, then the nested StatusItemModule's own fields, then visibility.
 */
package com.xiaomi.smarthome.auto_page.model.bean

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.xiaomi.smarthome.mainpage.auto_page.StatusItemModule
import kotlinx.serialization.Serializable

@Serializable
data class HomeStatusListData(
    val name: String,
    val subName: String,
    val host: String?,
    val icon: String?,
    val lottie: String?,
    val data: StatusItemModule,
    var visibility: Int = View.GONE
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(subName)
        dest.writeString(host)
        dest.writeString(icon)
        dest.writeString(lottie)
        // The module writes its fields inline into the same parcel, so createFromParcel must read
        // it back right after lottie and before visibility.
        data.writeToParcel(dest, flags)
        dest.writeInt(visibility)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeStatusListData> = object : Parcelable.Creator<HomeStatusListData> {
            override fun createFromParcel(parcel: Parcel): HomeStatusListData {
                return HomeStatusListData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    StatusItemModule.CREATOR.createFromParcel(parcel),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<HomeStatusListData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
