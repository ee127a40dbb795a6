package com.xiaomi.smarthome.scene.api

import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.entity.net.Crypto
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.scene.bean.template.TemplateAction
import com.xiaomi.smarthome.scene.bean.template.TemplateActionCombine
import com.xiaomi.smarthome.scene.bean.template.TemplateActionGroup
import com.xiaomi.smarthome.scene.bean.template.TemplateInfo
import com.xiaomi.smarthome.scene.bean.v1.SceneInfoActionV1
import com.xiaomi.smarthome.scene.bean.v1.SceneInfoPayloadV1
import com.xiaomi.smarthome.scene.bean.v1.SceneInfoSettingV1
import com.xiaomi.smarthome.scene.bean.v1.SceneInfoV1
import com.xiaomi.smarthome.scene.bean.v2.SceneInfoActionV2
import com.xiaomi.smarthome.scene.bean.v2.SceneInfoPayloadV2
import com.xiaomi.smarthome.scene.bean.v2.SceneInfoPayloadValueV2
import com.xiaomi.smarthome.scene.bean.v2.SceneInfoV2
import org.json.JSONException
import org.json.JSONObject

object SmartHomeSceneApi {

    @Throws(JSONException::class)
    fun getSceneInfoV1(
        sceneId: String,
        callback: AsyncCallback<SceneInfoV1?, Error>
    ) {
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            SmartHomeClient.getAppContext(),
            NetRequest.Builder()
                .method("POST")
                .path("/v2/scene/get_sceneinfo_by_usid")
                .addQueries(
                    listOf(
                        KeyValuePair(
                            "data",
                            JSONObject().also {
                                it.put("us_id", sceneId.toLongOrNull())
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                SceneInfoV1(
                    settings = result.optJSONObject("setting")?.let {
                        SceneInfoSettingV1(
                            actions = ArrayList<SceneInfoActionV1>().also { actions ->
                                it.optJSONArray("action_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        for (index in 0 until jsonArray.length()) {
                                            jsonArray.optJSONObject(index)?.let { action ->
                                                actions.add(
                                                    SceneInfoActionV1(
                                                        actionId = action.optLong("id"),
                                                        actionKey = action.optString("keyName"),
                                                        deviceModel = action.optString("model"),
                                                        deviceName = action.optString("name"),
                                                        actionType = action.optInt("type"),
                                                        payload = action.optJSONObject("payload")
                                                            ?.let { payload ->
                                                                SceneInfoPayloadV1(
                                                                    command = payload.optString("command"),
                                                                    delayTime = payload.optLong("delay_time"),
                                                                    did = payload.optString("did"),
                                                                    templateId = payload.optLong("tempId"),
                                                                    totalLength = payload.optLong("total_length"),
                                                                    value = payload.optString("value")
                                                                )
                                                            }
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            },
                            commonDids = it.optString("common_use"),
                            tryRunDids = it.optString("enable")
                        )
                    },
                    sceneId = result.optLong("us_id"),
                    sceneType = result.optInt("type"),
                    sceneStatus = result.optInt("status"),
                    sceneTitle = result.optString("name")
                )
            },
            Crypto.RC4,
            callback
        )
    }

    @Throws(JSONException::class)
    fun getSceneInfoV2(
        sceneId: String,
        callback: AsyncCallback<SceneInfoV2?, Error>
    ) {
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            SmartHomeClient.getAppContext(),
            NetRequest.Builder()
                .method("POST")
                .path("/appgateway/miot/appsceneservice/AppSceneService/GetSceneInfo")
                .addQueries(
                    listOf(
                        KeyValuePair(
                            "data",
                            JSONObject().also {
                                it.put("scene_id", sceneId)
                                it.put("value_format", 1)
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                SceneInfoV2(
                    sceneActions = ArrayList<SceneInfoActionV2>().also { actions ->
                        result.optJSONObject("scene_action")?.let {
                            it.optJSONArray("actions")?.let { jsonArray ->
                                if (jsonArray.length() > 0) {
                                    for (index in 0 until jsonArray.length()) {
                                        jsonArray.optJSONObject(index)?.let { action ->
                                            actions.add(
                                                SceneInfoActionV2(
                                                    actionGroupId = action.optLong("group_id"),
                                                    actionId = action.optLong("id"),
                                                    actionOrder = action.optInt("order"),
                                                    actionType = action.optInt("type"),
                                                    actionTitle = action.optString("name"),
                                                    payload = action.optJSONObject("payload_json")
                                                        ?.let { payload ->
                                                            SceneInfoPayloadV2(
                                                                command = payload.optString("command"),
                                                                delayTime = payload.optLong("delay_time"),
                                                                deviceName = payload.optString("device_name"),
                                                                did = payload.optString("did"),
                                                                model = payload.optString("model"),
                                                                actions = ArrayList<SceneInfoPayloadValueV2>().also { values ->
                                                                    payload.optJSONArray("value")?.let { jsonArray ->
                                                                        if (jsonArray.length() > 0) {
                                                                            for (index in 0 until jsonArray.length()) {
                                                                                jsonArray.optJSONObject(index)
                                                                                    ?.let { value ->
                                                                                        values.add(
                                                                                            SceneInfoPayloadValueV2(
                                                                                                did = value.optString(
                                                                                                    "did"
                                                                                                ),
                                                                                                piid = value.optInt(
                                                                                                    "piid"
                                                                                                ),
                                                                                                siid = value.optInt(
                                                                                                    "siid"
                                                                                                )
                                                                                            )
                                                                                        )
                                                                                    }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            )
                                                        }
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    },
                    sceneId = result.optString("scene_id"),
                    sceneUid = result.optString("uid"),
                    sceneHomeId = result.optString("home_id"),
                    sceneTitle = result.optString("name"),
                    sceneTemplateId = result.optString("template_id"),
                    sceneType = result.optInt("type"),
                    sceneValid = result.optBoolean("enable"),
                    sceneCommon = result.optBoolean("common_use")
                )
            },
            Crypto.RC4,
            callback
        )
    }

    @Throws(JSONException::class)
    fun getTemplateInfo(
        templateId: String,
        callback: AsyncCallback<TemplateInfo?, Error>
    ) {
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(
            SmartHomeClient.getAppContext(),
            NetRequest.Builder()
                .method("POST")
                .path("/appgateway/miot/appsceneservice/AppSceneService/GetTemplateInfo")
                .addQueries(
                    listOf(
                        KeyValuePair(
                            "data",
                            JSONObject().also {
                                it.put("template_id", templateId)
                                it.put("max_version", "7.0")
                                it.put("value_format", 1)
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                TemplateInfo(
                    templateId = result.optString("template_id"),
                    version = result.optString("version"),
                    shortDesc = result.optString("short_desc"),
                    desc = result.optString("desc"),
                    title = result.optString("name"),
                    logoUrl = result.optString("logo_url"),
                    imageUrl = result.optString("picture_url"),
                    valid = result.optBoolean("enable"),
                    action = TemplateAction(
                        actionGroups = ArrayList<TemplateActionGroup>().also { actionGroups ->
                            result.optJSONObject("action")?.let { action ->
                                action.optJSONArray("group_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        for (index in 0 until jsonArray.length()) {
                                            jsonArray.optJSONObject(index)?.let { group ->
                                                actionGroups.add(
                                                    TemplateActionGroup(
                                                        actionGroupId = group.optLong("id"),
                                                        actionGroupStyle = group.optLong("style_id"),
                                                        actionGroupDesc = group.optString("desc"),
                                                        actionGroupCombine = group.optLong("combine_id")
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        actionCombine = ArrayList<TemplateActionCombine>().also { actionCombine ->
                            result.optJSONObject("action")?.let { action ->
                                action.optJSONArray("combine_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        for (index in 0 until jsonArray.length()) {
                                            jsonArray.optJSONObject(index)?.let { combine ->
                                                actionCombine.add(
                                                    TemplateActionCombine(
                                                        actionCombineId = combine.optLong("combine_id"),
                                                        actionCombineTitle = combine.optString("combine_name"),
                                                        actionCombineImage = combine.optString("combine_icon")
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    )
                )
            },
            Crypto.RC4,
            callback
        )
    }
}
