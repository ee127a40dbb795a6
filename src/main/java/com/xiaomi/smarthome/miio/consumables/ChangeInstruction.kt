/*
 * Holds one text description and one picture URL, serializable with kotlinx and passable through
 * an Android Parcel, where the two strings travel in a fixed order: desc first, then pic_url.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ChangeInstruction(
    val desc: String,
    val pic_url: String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeInstruction> =
            object : Parcelable.Creator<ChangeInstruction> {
                override fun createFromParcel(parcel: Parcel): ChangeInstruction {
                    // Reads in the same order writeToParcel wrote; a null string in the parcel
                    // throws here because of the non-null assertion.
                    return ChangeInstruction(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<ChangeInstruction?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(desc)
        dest.writeString(pic_url)
    }
}
