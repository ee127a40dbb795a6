/*
 * Models a fixed set of classification states, each a singleton carrying an integer value: Enough
 * is 1, Unknow is 2, UnEnough is 3 and Useup is 4. Each object implements Parcelable on its own,
 * with its own CREATOR. Writing puts a single int into the parcel, and reading consumes one int,
 * so any data after it stays aligned. The value field is not written, so the restored object is
 * decided by which CREATOR the receiver uses, not by the parcel contents.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
sealed class Classify(val value: Int) {

    @Keep
    object Useup : Classify(4), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the constant 1 rather than value; the reader only needs one int slot to
            // consume.
            dest.writeInt(1)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Useup> = object : Parcelable.Creator<Useup> {
            override fun createFromParcel(parcel: Parcel): Useup {
                // Consumes the one int written by writeToParcel so later parcel data lines up; its
                // content is ignored and the singleton is returned.
                parcel.readInt()
                return Useup
            }

            override fun newArray(size: Int): Array<Useup?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    object Enough : Classify(1), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Enough> = object : Parcelable.Creator<Enough> {
            override fun createFromParcel(parcel: Parcel): Enough {
                parcel.readInt()
                return Enough

            }

            override fun newArray(size: Int): Array<Enough?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    object UnEnough : Classify(3), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
        @JvmField
        val CREATOR: Parcelable.Creator<UnEnough> = object : Parcelable.Creator<UnEnough> {
            override fun createFromParcel(parcel: Parcel): UnEnough {
                parcel.readInt()
                return UnEnough
            }

            override fun newArray(size: Int): Array<UnEnough?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    object Unknow : Classify(2), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Unknow> = object : Parcelable.Creator<Unknow> {
            override fun createFromParcel(parcel: Parcel): Unknow {
                parcel.readInt()
                return Unknow

            }

            override fun newArray(size: Int): Array<Unknow?> {
                return arrayOfNulls(size)
            }
        }
    }

}
