/*
 * Holds a device record (tag, did, model, nested sub-devices and a props list) that works both
 * with kotlinx.serialization and as an Android Parcelable. writeToParcel writes the three strings,
 * then a count and each sub-device, then a count and each Props. CREATOR reads the fields back in
 * that same order, so the writer and reader must change together.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Dev(
    val tag: String = "",
    val did: String,
    val model: String,
    val subDevice: List<Dev> = emptyList(),
    val props: List<Props> = emptyList()
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Dev> = object : Parcelable.Creator<Dev> {
            override fun createFromParcel(parcel: Parcel): Dev {
                // The !! on each readString is sound only because writeToParcel always writes
                // these non-null String fields.
                return Dev(
                    tag = parcel.readString()!!,
                    did = parcel.readString()!!,
                    model = parcel.readString()!!,
                    subDevice = ArrayList<Dev>().apply {
                        // The count comes before the items: a device with two sub-devices writes
                        // 2, then two full Dev records, each with its own nested counts.
                        val size = parcel.readInt()
                        repeat(size) {
                            // Reading through CREATOR again lets sub-devices nested to any depth
                            // decode.
                            add(CREATOR.createFromParcel(parcel))
                        }
                    },
                    props = ArrayList<Props>().apply {
                        val size = parcel.readInt()
                        repeat(size) {
                            add(Props.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Dev?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeString(did)
        parcel.writeString(model)
        parcel.writeInt(subDevice.size)
        for (dev in subDevice) {
            dev.writeToParcel(parcel, flags)
        }
        parcel.writeInt(props.size)
        for (prop in props) {
            prop.writeToParcel(parcel, flags)
        }
    }
}
