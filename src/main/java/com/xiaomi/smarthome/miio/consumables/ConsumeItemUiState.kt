/*
 * Holds the two text lines, progress values, description and purchase link for one consumable
 * item, so it can be passed between Android components as a Parcelable or through kotlinx
 * serialization. writeToParcel and CREATOR must write and read the fields in the same order.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ConsumeItemUiState(
    val fistLineText: String,
    val secondLineText: String,
    val progress: Int = -1,
    val progressImg: Int = 0,
    /*消耗品说明*/
    val detail: String,
    /*购买链接h5*/
    val buyUrl: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the order of arguments in createFromParcel, or values land in the
     * wrong fields.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        with(dest) {
            writeString(fistLineText)
            writeString(secondLineText)
            writeInt(progress)
            writeInt(progressImg)
            writeString(detail)
            writeString(buyUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConsumeItemUiState> {
            override fun createFromParcel(parcel: android.os.Parcel): ConsumeItemUiState {
                // Each string is force-unwrapped, so reading a null string from the parcel throws.
                return ConsumeItemUiState(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ConsumeItemUiState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
