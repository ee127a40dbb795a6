/*
 * Holds one device's consumable record, serializable with kotlinx and passable between Android
 * components as a Parcel. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two must change together. Booleans travel as ints, and CREATOR is how
 * Android rebuilds instances.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ConsumesData(
    val ble_gateway: Boolean,
    val is_ignore: Boolean,
    val is_online: Boolean,
    val details: List<Detail>?,
    val model: String,
    val did: String,
    val name: String,
    val room_id: String,
    val time_stamp: Int,
    val skip_rpc : Boolean
) : Parcelable{

    /**
     * Each string is asserted non-null, so a parcel holding a null string makes this constructor
     * throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Detail>(size)
            for (i in 0 until size) {
                list.add(Detail.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with( parcel ) {
        writeInt(if (ble_gateway) 1 else 0)
        writeInt(if (is_ignore) 1 else 0)
        writeInt(if (is_online) 1 else 0)
        // The flag goes before the size so null and empty stay distinct: an empty list writes 1
        // then 0.
        writeInt(if (details != null) 1 else 0)
        if (details != null) {
            writeInt(details.size)
            for (element in details) {
                element.writeToParcel(parcel, flags);
            }
        }
        writeString(model)
        writeString(did)
        writeString(name)
        writeString(room_id)
        writeInt(time_stamp)
        writeInt(if (skip_rpc) 1 else 0)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConsumesData> = object : Parcelable.Creator<ConsumesData> {
            override fun createFromParcel(parcel: Parcel): ConsumesData {
                return ConsumesData(parcel)
            }

            override fun newArray(size: Int): Array<ConsumesData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
