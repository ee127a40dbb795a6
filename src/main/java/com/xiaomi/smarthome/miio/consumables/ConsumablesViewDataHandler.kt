/*
 * Turns a consumables response into a list of UI groups, one per item, for the list screen.
 * mapToUiState is the public entry: it routes each item by its state to the enough, not-enough or
 * unknown builder. Each builder walks the item's devices and their details. It makes one
 * ConsumeItemUiState per detail and one DevUiState per device. generateConsumeDetailData adds a
 * JSON string to each entry for the detail page. All strings, colours and plurals come from the
 * app context, which is resolved lazily on first use, as is the shared date formatter.
 */
package com.xiaomi.smarthome.miio.consumables

import android.content.Context
import android.text.TextUtils
import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.library.common.util.BitmapUtils
import com.xiaomi.smarthome.library.log.LogType
import com.xiaomi.smarthome.library.log.MiJiaLog
import com.xiaomi.smarthome.smarthome_consumables.R
import com.xiaomi.smarthome.utils.AppContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import org.json.JSONObject

object ConsumablesViewDataHandler {

    /**
     * Resolved on first access, so the object can be touched before anything calls mapToUiState
     * without needing a context yet.
     */
    private val context: Context by lazy {
        AppContext.getAppContext()
    }

    /**
     * Shared by every detail built here; the default locale is fixed at the first format call and
     * not re-read later.
     */
    private val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    }

    /**
     * Builds the detail-page payload for one consumable of one device. Any exception from put or
     * from resource lookup is caught and printed. The JSON filled up to that point is still
     * returned, so callers always get an object, possibly partial.
     */
    private fun generateConsumeDetailData(
        consumesData: ConsumesData,
        detail: Detail,
        consumeState: String
    ): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("state", detail.state)
            jsonObject.put("did", consumesData.did)
            jsonObject.put("id", detail.id)
            jsonObject.put("page_title", consumesData.name)
            // Only the first picture URL is passed on; with an empty list the key is left out
            // entirely.
            if (detail.pic_urls.isNotEmpty()) {
                jsonObject.put("pic_urls", detail.pic_urls[0])
            }
            jsonObject.put("consume_name", detail.description)
            jsonObject.put("consume_state", consumeState)
            // Online wins; when offline, a BLE-gateway device gets its own disconnect text instead
            // of the generic offline text.
            val devState = if (consumesData.is_online) {
                context.getString(R.string.device_online)
            } else {
                if (consumesData.ble_gateway) {
                    context.getString(R.string.consume_blegatway_disconnect)
                } else {
                    context.getString(R.string.list_device_offline)
                }
            }
            jsonObject.put("dev_state", devState)
            // Zero is treated as "never updated" and shown as a placeholder string rather than as
            // the epoch date.
            if (detail.update_time == 0) {
                jsonObject.put(
                    "update_time",
                    context.getString(R.string.consume_update_time_empty)
                )
            } else {
                // update_time is in seconds; multiplying by a Long keeps the product from
                // overflowing Int. For example, 1,700,000,000 becomes 1,700,000,000,000 ms.
                jsonObject.put(
                    "update_time",
                    simpleDateFormat.format(Date(detail.update_time * 1000L))
                )
            }
            if (!TextUtils.isEmpty(detail.consumable_type)) {
                jsonObject.put("consume_model", detail.consumable_type)
            }
            if (!TextUtils.isEmpty(detail.total_life)) {
                jsonObject.put("average_life", generateTotalTime(detail.total_life))
            }
            if (!detail.change_instruction.isNullOrEmpty()) {
                jsonObject.put("change_teaching", detail.change_instruction)
            }
            if (!TextUtils.isEmpty(detail.intro)) {
                jsonObject.put("feature", detail.intro)
            }

            // reset_state of zero or below writes no "reset" key. A value of 2 sends reset_method,
            // and any other positive value sends prop.
            jsonObject.put("reset_state", detail.reset_state)
            if (detail.reset_state > 0) {
                if (detail.reset_state == 2) {
                    jsonObject.put("reset", detail.reset_method)
                } else {
                    jsonObject.put("reset", detail.prop)
                }
            }
            if (!TextUtils.isEmpty(detail.extra_url)) {
                jsonObject.put("buy_url", detail.extra_url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Builds group 1 (enough). A null item yields a group with count 0 and no devices. The title
     * uses the plural resource with the item count as both quantity and format argument.
     */
    private fun generateEnoughUiData(dataItem: Item?): ConsumablesUiState {
        val title =
            BitmapUtils.StringUtil.getQuantityString(
                context,
                R.plurals.consumables_enough,
                dataItem?.count ?: 0, dataItem?.count ?: 0
            )
        val color =
            context.resources.getColor(R.color.mj_color_black_60_transparent)
        val statusColor = context.resources.getColor(R.color.mj_color_green_normal)
        val devUiStateList = arrayListOf<DevUiState>()
        dataItem?.consumes_data?.forEach {
            val devName = it.name
            val roomName = getDevSecondLineText(it)
            val consumeItemUiStates = arrayListOf<ConsumeItemUiState>()
            // A detail with an empty value has no percentage, so it gets the OK icon and a fixed
            // "enough" text. Otherwise it shows a progress bar.
            it.details?.forEach { detail ->
                if (TextUtils.isEmpty(detail.value)) {
                    val statusText = context.getString(R.string.consume_enough)
                    val data =
                        generateConsumeDetailData(it, detail, statusText)
                    val consumeItemUiState =
                        ConsumeItemUiState(
                            fistLineText = detail.description,
                            secondLineText = statusText,
                            progressImg = R.drawable.icon_consume_ok,
                            detail = data.toString(),
                            buyUrl = detail.extra_url ?: ""
                        )
                    consumeItemUiStates.add(consumeItemUiState)
                } else {
                    // The second line shows only the remaining time. The detail JSON gets percent
                    // and time joined by a comma, e.g. "<percent text>,<time text>", or just the
                    // percent when no time is known.
                    val leftTime = generateLeftTime(detail.left_time)
                    val leftPercent = generateLeftPercent(detail.value)
                    val data = generateConsumeDetailData(
                        it, detail,
                        leftPercent + if (leftTime.isNotEmpty()) {
                            ",$leftTime"
                        } else {
                            ""
                        }
                    )
                    val consumeItemUiState =
                        ConsumeItemUiState(
                            fistLineText = detail.description,
                            secondLineText = leftTime,
                            progress = detail.value.toInt(),
                            detail = data.toString(),
                            buyUrl = detail.extra_url ?: ""
                        )
                    consumeItemUiStates.add(consumeItemUiState)
                }
            }
            val model = it.model
            val did = it.did
            // The icon falls back to an empty string when no plugin config is available or it
            // returns null for the model.
            val devImage =
                SmartHomeClient.getPluginConfig()?.getRealIcon(it.model)
                    ?: ""
            val ignoreCleanable = it.is_ignore
            val devRoomName = getRoomName(it)
            val isOnline = it.is_online
            val bleGateway = it.ble_gateway
            val devUiState = DevUiState(
                model = model,
                did = did,
                iconURL = devImage,
                title = devName,
                tagText = roomName,
                consumableUiStateList = consumeItemUiStates,
                ignoreCleanable = ignoreCleanable,
                roomName = devRoomName,
                isOnline = isOnline,
                bleGateway = bleGateway
            )
            devUiStateList.add(devUiState)
        }
        // Unlike the other two groups, only this one sets explicit text and icon colours.
        return ConsumablesUiState(
            groupClassify = 1,
            groupTitle = title,
            consumeTextColor = color,
            consumeIconColor = statusColor,
            consumeDev = devUiStateList,
            consumeCount = dataItem?.count ?: 0,
            ignoreCount = dataItem?.ignore_count ?: 0
        )
    }

    /**
     * Converts a lifetime in hours to whole days, rounding up. For example, "30" gives ceil(1.25)
     * = 2 days and "24" gives 1. A non-numeric string fails in toInt and yields "".
     */
    private fun generateTotalTime(total_life: String): String {
        if (TextUtils.isEmpty(total_life)) {
            return ""
        }
        try {
            val day = ceil(total_life.toInt() / 24f).toInt()
            return BitmapUtils.StringUtil.getQuantityString(
                context,
                R.plurals.consumables_totle_time_day, day, day
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Builds group 3 (not enough). Its title is a plain string with the count appended by
     * formatConsumableQuantityString rather than a plural resource.
     */
    private fun generateUnEnoughUiData(dataItem: Item?): ConsumablesUiState {
        val desc =
            context.resources.getString(R.string.consumables_unenough)
        val titleResult =
            formatConsumableQuantityString(desc, dataItem?.count ?: 0)
        val devUiStateList = arrayListOf<DevUiState>()
        dataItem?.consumes_data?.forEach {
            val devName = it.name
            val roomName = getDevSecondLineText(it)
            val consumeItemUiStates = arrayListOf<ConsumeItemUiState>()
            it.details?.forEach { detail ->
                if (TextUtils.isEmpty(detail.value)) {
                    val statusText: String
                    val statusText1: String
                    // A used-up detail gets a longer text for the detail page and a short one for
                    // the list row; any other state uses the same "not enough" text for both.
                    if (detail.state == Classify.Useup.value) {
                        statusText1 = context.getString(R.string.consume_useup_details)
                        statusText = context.getString(R.string.consume_useup)
                    } else {
                        statusText = context.getString(R.string.consume_unenough)
                        statusText1 = statusText
                    }
                    val data =
                        generateConsumeDetailData(it, detail, statusText1)
                    val consumeItemUiState =
                        ConsumeItemUiState(
                            fistLineText = detail.description,
                            secondLineText = statusText,
                            progressImg = R.drawable.icon_consume_warning,
                            detail = data.toString(),
                            buyUrl = detail.extra_url ?: ""
                        )
                    consumeItemUiStates.add(consumeItemUiState)
                } else {
                    val leftTime: String
                    //剩余时间
                    val remainingTimeText: String
                    // For a used-up detail the percentage and remaining time are not computed. The
                    // row shows the short used-up text even though the value is present.
                    if (detail.state == Classify.Useup.value) {
                        leftTime = context.getString(R.string.consume_useup_details)
                        remainingTimeText = context.getString(R.string.consume_useup)
                    } else {
                        remainingTimeText = generateLeftTime(detail.left_time)
                        val leftPercent = generateLeftPercent(detail.value)
                        leftTime = leftPercent + if (remainingTimeText.isNotEmpty()) {
                            ",$remainingTimeText"
                        } else {
                            ""
                        }
                    }
                    val data =
                        generateConsumeDetailData(it, detail, leftTime)
                    val consumeItemUiState =
                        ConsumeItemUiState(
                            fistLineText = detail.description,
                            secondLineText = remainingTimeText,
                            progress = detail.value.toInt(),
                            detail = data.toString(),
                            buyUrl = detail.extra_url ?: ""
                        )
                    consumeItemUiStates.add(consumeItemUiState)
                }
            }
            val model = it.model
            val did = it.did
            val devImage =
                SmartHomeClient.getPluginConfig()?.getRealIcon(it.model)
                    ?: ""
            val ignoreCleanable = it.is_ignore
            val devRoomName = getRoomName(it)
            val isOnline = it.is_online
            val bleGateway = it.ble_gateway

            val devUiState = DevUiState(
                model = model,
                did = did,
                iconURL = devImage,
                title = devName,
                tagText = roomName,
                consumableUiStateList = consumeItemUiStates,
                ignoreCleanable = ignoreCleanable,
                roomName = devRoomName,
                isOnline = isOnline,
                bleGateway = bleGateway
            )
            devUiStateList.add(devUiState)
        }
        return ConsumablesUiState(
            groupClassify = 3,
            groupTitle = titleResult,
            consumeDev = devUiStateList,
            consumeCount = dataItem?.count ?: 0,
            ignoreCount = dataItem?.ignore_count ?: 0,
        )
    }

    /**
     * Builds group 2 (unknown). dataItem is non-null here because mapToUiState only calls it with
     * list elements. Every detail gets the unknown icon and texts, whatever its value.
     */
    private fun generateUnKnowUiData(dataItem: Item): ConsumablesUiState {
        val title = BitmapUtils.StringUtil.getQuantityString(
            context,
            R.plurals.consumables_unknow, dataItem.count, dataItem.count
        )
        val devUiStateList = arrayListOf<DevUiState>()
        dataItem.consumes_data?.forEach {
            val devName = it.name
            val roomName = getDevSecondLineText(it)
            val consumeItemUiStates = arrayListOf<ConsumeItemUiState>()
            // Unlike the other builders, each detail here ignores value and left_time.
            it?.details?.forEach { detail ->
                val statusText1 = context.getString(R.string.consume_unknow_details)
                val statusText = context.getString(R.string.consume_unknow)
                val data =
                    generateConsumeDetailData(it, detail, statusText1)
                val consumeItemUiState =
                    ConsumeItemUiState(
                        fistLineText = detail.description,
                        secondLineText = statusText,
                        progressImg = R.drawable.icon_consume_unknow,
                        detail = data.toString(),
                        buyUrl = detail.extra_url ?: ""
                    )
                consumeItemUiStates.add(consumeItemUiState)
            }
            val model = it.model
            val did = it.did
            val devImage =
                SmartHomeClient.getPluginConfig()?.getRealIcon(it.model)
                    ?: ""
            val ignoreCleanable = it.is_ignore
            val devRoomName = getRoomName(it)
            val isOnline = it.is_online
            val bleGateway = it.ble_gateway
            val devUiState = DevUiState(
                model = model,
                did = did,
                iconURL = devImage,
                title = devName,
                tagText = roomName,
                consumableUiStateList = consumeItemUiStates,
                ignoreCleanable = ignoreCleanable,
                roomName = devRoomName,
                isOnline = isOnline,
                bleGateway = bleGateway
            )
            devUiStateList.add(devUiState)
        }
        return ConsumablesUiState(
            groupClassify = 2,
            groupTitle = title,
            consumeDev = devUiStateList,
            consumeCount = dataItem.count,
            ignoreCount = dataItem.ignore_count,
        )
    }

    /**
     * Room name for the device tag, looked up by did first by name, then through the room object.
     * Offline devices get " | " plus the same offline or BLE-disconnect text used in the detail
     * JSON.
     */
    private fun getDevSecondLineText(it: ConsumesData): String {
        var roomName =
            SmartHomeClient.getHomeManger().getRoomNameByDid(it.did)
        if (roomName.isNullOrEmpty()) {
            val room = SmartHomeClient.getHomeManger().getRoomByDid(it.did)
            if (room != null) {
                roomName = room.name
            }
        }
        if (!it.is_online) {
            if (it.ble_gateway) {
                roomName += " | ${context.getString(R.string.consume_blegatway_disconnect)}"
            } else {
                roomName += " | ${context.getString(R.string.list_device_offline)}"
            }
        }
        return roomName
    }

    /**
     * Same lookup as getDevSecondLineText but without the offline suffix; stored separately as
     * DevUiState.roomName.
     */
    private fun getRoomName(it: ConsumesData): String {
        var roomName =
            SmartHomeClient.getHomeManger().getRoomNameByDid(it.did)
        if (roomName.isNullOrEmpty()) {
            val room = SmartHomeClient.getHomeManger().getRoomByDid(it.did)
            if (room != null) {
                roomName = room.name
            }
        }
        return roomName
    }

    //更换耗材(4)
    fun formatConsumableQuantityString(text: String, count: Int) : String {
        // A count of 1 leaves the text bare. Any other count, including 0, is appended in
        // parentheses, e.g. count 4 gives "text (4)".
        return if (count == 1) {
            text
        } else {
            "$text ($count)"
        }
    }

    /**
     * A null response or null item list returns an empty list. Groups keep the order of the items.
     */
    fun mapToUiState(consumables: Consumables?): MutableList<ConsumablesUiState> {
        val consumablesUiState = mutableListOf<ConsumablesUiState>()
        consumables?.items?.forEach {
            val state = it.state
            // Any state that is neither Enough nor UnEnough, including Useup or unexpected values,
            // falls into the unknown group.
            if (state == Classify.Enough.value) {
                val generateEnoughUiData = generateEnoughUiData(it)
                consumablesUiState.add(generateEnoughUiData)
            } else if (state == Classify.UnEnough.value) {
                val generateUnEnoughUiData = generateUnEnoughUiData(it)
                consumablesUiState.add(generateUnEnoughUiData)
            } else {
                val generateUnKnowUiData = generateUnKnowUiData(it)
                consumablesUiState.add(generateUnKnowUiData)
            }
        }
        // The whole input is logged after mapping, even when it was null.
        MiJiaLog.writeLogOnAll(
            LogType.MAIN_PAGE,
            "Consumables",
            "ViewModel mapToUiState $consumables"
        )
        return consumablesUiState
    }
}
