/*
 * Holds the display state of one consumables group and turns it into a Parcel and back by hand.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same
 * order. The item list is stored as a count followed by each DevUiState record.
 */
package com.xiaomi.smarthome.miio.consumables

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.xiaomi.smarthome.smarthome_consumables.R
import com.xiaomi.smarthome.utils.AppContext

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ConsumablesUiState(
    val groupClassify: Int, // 耗材组标识
    val groupTitle: String, // 耗材组名称
    val consumeTextColor: Int = AppContext.appContext.resources.getColor(R.color.mj_color_orange_normal_env), // 耗材组标题文本颜色
    val consumeIconColor: Int = AppContext.appContext.resources.getColor(R.color.mj_color_orange_normal_env), // 耗材组标题icon颜色
    val consumeDev: List<DevUiState>, // 当前组要显示的耗材ITEM
    val consumeCount: Int, // 组内耗材个数
    val ignoreCount: Int, // 组内忽略的耗材个数
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(groupClassify)
        out.writeString(groupTitle)
        out.writeInt(consumeTextColor)
        out.writeInt(consumeIconColor)
        // The size goes before the items so the reader knows how many to read. For example, 2
        // items give the int 2 followed by two records.
        out.writeInt(consumeDev.size)
        for (item in consumeDev) {
            item.writeToParcel(out, flags)
        }
        // Both counts come after the items. Any change to this order must be made in
        // createFromParcel too.
        out.writeInt(consumeCount)
        out.writeInt(ignoreCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConsumablesUiState> {
            override fun createFromParcel(parcel: Parcel) = ConsumablesUiState(
                groupClassify = parcel.readInt(),
                groupTitle = parcel.readString()!!,
                consumeTextColor = parcel.readInt(),
                consumeIconColor = parcel.readInt(),
                consumeDev = MutableList<DevUiState>(parcel.readInt()) {
                    DevUiState.CREATOR.createFromParcel(parcel)
                },
                consumeCount = parcel.readInt(),
                ignoreCount = parcel.readInt(),
            )

            override fun newArray(size: Int): Array<ConsumablesUiState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
