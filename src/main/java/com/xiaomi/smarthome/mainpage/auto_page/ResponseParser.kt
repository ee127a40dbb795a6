/*
 * Converts JSON payloads for the main page's auto modules into model objects such as modules,
 * rooms, devices and status items. The env, light and curtain builders each run moduleParser and
 * take its order, home data and room list by position. That shared parse then walks from room_data
 * entries into room details, then devices, then props. Fields read with get calls are required,
 * and a missing key throws JSONException. Fields read with opt calls fall back to empty or zero
 * values instead.
 */
package com.xiaomi.smarthome.mainpage.auto_page

import com.xiaomi.smarthome.library.log.LogType
import com.xiaomi.smarthome.library.log.MiJiaLog
import com.xiaomi.smarthome.mainpage.util.asSequence
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lazy: each element is read with optInt only as the sequence is consumed, so a non-numeric entry
 * yields 0 instead of throwing.
 */
fun JSONArray.asSequenceInt() = sequence<Int> {
    for (i in 0 until length()) {
        yield(optInt(i))
    }
}


/**
 * Each element is read with optString, so non-string entries come back as text rather than
 * failing.
 */
fun JSONArray.asSequenceString() = sequence<String> {
    for (i in 0 until length()) {
        yield(optString(i))
    }
}

/**
 * All three readings are required and kept as strings; a missing key throws.
 */
private fun EnvInfo(json: JSONObject): EnvInfo {
    return EnvInfo(
        hum = json.getString("hum"),
        pm25 = json.getString("pm25"),
        temp = json.getString("temp")
    )
}

/**
 * Recurses through sub_device, so nested devices get the same parsing; an absent target_props or
 * sub_device array gives an empty list, and an absent tag gives "".
 */
private fun Dev(json: JSONObject): Dev {
    return Dev(
        tag = json.optString("tag", ""),
        did = json.getString("did"),
        model = json.getString("model"),
        props = json.optJSONArray("target_props")?.asSequence()?.map { Props(it) }?.toList()
            ?: emptyList(),
        subDevice = json.optJSONArray("sub_device")?.asSequence()?.map { Dev(it) }?.toList()
            ?: emptyList()
    )
}


/**
 * Each key of the object becomes one KV pair in the object's key order, with its value read as a
 * string.
 */
private fun Props(json: JSONObject): Props {
    return Props(
        json.keys().asSequence().map{ key ->
            KV(key, json.getString(key))
        }.toList()
    )
}

private fun RoomDataDetail(json: JSONObject): RoomDataDetail {
    return RoomDataDetail(
        envInfo = if (json.isNull("env_info")) null else json.optJSONObject("env_info")
            ?.let { EnvInfo(it) },
        devInfoCount = json.getInt("env_info_dev_count"),
        devs = json.getJSONArray("devs").asSequence().map { Dev(it) }.toList()
    )
}


private fun RoomData(json: JSONObject): RoomData {
    return RoomData(
        // room id "0" is mapped to the default room id
        roomId = json.getString("room_id").takeIf { it != "0" } ?: "mijia.roomid.default",
        roomName = json.getString("room_name"),
        detail = RoomDataDetail(json.getJSONObject("data"))
    )
}

private fun HomeData(json: JSONObject): HomeData {
    return HomeData(
        envInfo = EnvInfo(json.getJSONObject("env_info"))
    )
}

private fun moduleParser(json: JSONObject): CommonModule {
    return CommonModule(
        order = json.getInt("order"),
        homeData = json.getJSONObject("data").let {
            // home_data is optional, but room_data below is required, so a module without it fails
            // the whole parse.
            if (it.isNull("home_data")) null else it.optJSONObject("home_data")
                ?.let { homeData ->
                    HomeData(homeData)
                }
        },
        roomData = json.getJSONObject("data")
            .getJSONArray("room_data")
            .asSequence()
            .map { roomData ->
                RoomData(roomData)
            }
            .toList()
    )
}

fun EnvModule(json: JSONObject): EnvModuleConfig {
    // Destructuring is positional, so this depends on CommonModule declaring order, home data and
    // room list in that sequence.
    val (order, data, list) = moduleParser(json)
    return EnvModuleConfig(
        json.getString("name"),
        order,
        data,
        list
    )
}

fun LightModule(json: JSONObject): LightModuleConfig {
    // Home data is dropped and the name is fixed, unlike EnvModule, which reads it from the JSON.
    val (order, _, list) = moduleParser(json)
    return LightModuleConfig(
        "light",
        order,
        list
    )
}

fun CurtainModule(json: JSONObject): CurtainModuleConfig {
    val (order, _, list) = moduleParser(json)
    return CurtainModuleConfig(
        "curtain",
        order,
        list
    )
}

/**
 * Returning null here lets StatusItemModule's mapNotNull skip the entry after logging it.
 */
fun StatusDeviceItem(json: JSONObject?): StatusDeviceItem? {
    if (json == null) {
        MiJiaLog.writeLogOnAll(LogType.MAIN_PAGE, "ResponseParser", "StatusDeviceItem json=null")
        return null
    }
    val did = json.optString("did")
    val model = json.optString("model")
    val targetProp = json.optString("target_prop")
    // Converting to a set removes duplicate values, so ["on","on"] becomes {"on"}.
    val excludeValues = json.optJSONArray("exclude_values")?.asSequenceString()?.toSet() ?: emptySet()
    val targetValues = json.optJSONArray("target_values")?.asSequenceString()?.toSet() ?: emptySet()

    val curValue = json.optString("cur_value")
    val countdownProp = json.optString("countdown_prop")
    val countdownValue = json.optString("countdown_value")

    val hidden = json.optBoolean("hidden")

    val updateTime = json.optLong("update_time")
    // countdown_target always starts at 0 here rather than being read from the JSON.
    return StatusDeviceItem(
        did = did,
        model = model ,
        target_prop = targetProp,
        exclude_values = excludeValues,
        target_values = targetValues,
        cur_value = curValue,
        countdown_prop = countdownProp,
        countdown_value = countdownValue,
        countdown_target = 0,
        hidden = hidden,
        update_time = updateTime
    )
}

fun StatusItemModule(json: JSONObject): StatusItemModule {
    return StatusItemModule(
        name = json.optString("name"),
        type = json.optString("type"),
        count = json.optInt("count"),
        deviceList = json.optJSONObject("data")?.optJSONArray("device_list")?.asSequence()
            ?.mapNotNull { StatusDeviceItem(it) }
            ?.toList().orEmpty().toMutableList(),
        formatList = mutableListOf()
    )
}
