/*
 * Wraps a list of KV entries so they can be passed through a Parcel or serialized with kotlinx.
 * The parcel layout is a count followed by each KV's own data, and createFromParcel reads the
 * count and then asks KV's CREATOR for that many entries.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Props(val kv:List<KV>):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Size followed by the bare elements, without per-item null markers
        parcel.writeInt(kv.size)
        for (item in kv) {
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Props> = object : Parcelable.Creator<Props> {
            override fun createFromParcel(parcel: Parcel): Props {
                val size = parcel.readInt()
                // A zero count gives an empty Props.
                val kv = ArrayList<KV>(size)
                for (i in 0 until size) {
                    // Any mismatch between KV's writer and its CREATOR shifts every later read.
                    kv.add(KV.CREATOR.createFromParcel(parcel))
                }
                return Props(kv)
            }

            override fun newArray(size: Int): Array<Props?> {
                return arrayOfNulls(size)
            }
        }
    }

}
