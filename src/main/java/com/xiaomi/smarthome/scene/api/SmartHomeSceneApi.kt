/*
 * Fetches scene and template details from the smart home backend and maps each JSON reply into
 * typed bean objects. Each of the three methods builds a POST NetRequest whose only query is
 * "data", a JSON string of identifiers. It passes that request to the shared network client
 * together with the app context, a parser lambda, Crypto.RC4 and the caller's callback. The
 * parsers read the reply only through opt* getters, so missing keys become defaults instead of
 * exceptions. Nothing is stored between calls; every call reads the client and context from
 * SmartHomeClient again.
 */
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

/**
 * A stateless singleton. The methods only share the request shape and parsing style, so one can be
 * changed without touching the others.
 */
object SmartHomeSceneApi {

    /**
     * Loads a scene in the V1 shape by its numeric us_id. Unlike V2, its enable and common_use
     * fields are kept as strings and nested under setting.
     */
    @Throws(JSONException::class)
    fun getSceneInfoV1(
        sceneId: String,
        callback: AsyncCallback<SceneInfoV1?, Error>
    ) {
        // The lambda gets the decoded reply object and its return value is what the caller
        // receives as SceneInfoV1?. A null reply makes the lambda return null rather than an empty
        // bean.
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
                                // toLongOrNull turns "123" into 123, but it turns "abc" or "" into
                                // null. Kotlin then uses put(String, Object), and a null value
                                // there removes the key, so the request is sent as {}.
                                it.put("us_id", sceneId.toLongOrNull())
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                // Missing top-level keys fall back to opt defaults: us_id and the ints become 0,
                // and name becomes "". A reply of {} still produces a SceneInfoV1 with setting set
                // to null.
                SceneInfoV1(
                    setting = result.optJSONObject("setting")?.let {
                        // Built only when "setting" is a JSON object. When it is absent, setting
                        // is null, whereas a missing action_list only gives an empty list.
                        SceneInfoSettingV1(
                            actionList = ArrayList<SceneInfoActionV1>().also { actions ->
                                it.optJSONArray("action_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        // Walks every index of action_list. An empty or missing
                                        // array leaves actions empty.
                                        for (index in 0 until jsonArray.length()) {
                                            // optJSONObject returns null for entries that are not
                                            // objects, so those are skipped. For example, [ {..},
                                            // 5, {..} ] yields two actions.
                                            jsonArray.optJSONObject(index)?.let { action ->
                                                actions.add(
                                                    SceneInfoActionV1(
                                                        id = action.optLong("id"),
                                                        keyName = action.optString("keyName"),
                                                        model = action.optString("model"),
                                                        name = action.optString("name"),
                                                        type = action.optInt("type"),
                                                        payload = action.optJSONObject("payload")
                                                            ?.let { payload ->
                                                                SceneInfoPayloadV1(
                                                                    command = payload.optString("command"),
                                                                    delayTime = payload.optLong("delay_time"),
                                                                    did = payload.optString("did"),
                                                                    tempId = payload.optLong("tempId"),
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
                            commonUse = it.optString("common_use"),
                            enable = it.optString("enable")
                        )
                    },
                    sceneId = result.optLong("us_id"),
                    type = result.optInt("type"),
                    status = result.optInt("status"),
                    name = result.optString("name")
                )
            },
            Crypto.RC4,
            callback
        )
    }

    /**
     * Loads a scene in the V2 shape by its string id, which is sent as given without numeric
     * conversion. Actions sit under scene_action.actions, and each payload carries a nested value
     * list.
     */
    @Throws(JSONException::class)
    fun getSceneInfoV2(
        sceneId: String,
        callback: AsyncCallback<SceneInfoV2?, Error>
    ) {
        // Uses the same client, crypto mode and parse-to-null-on-null pattern as getSceneInfoV1.
        // Only the path, the query keys and the result mapping differ.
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
                                // The id goes in as a string here, so any text is accepted, unlike
                                // the numeric conversion in V1.
                                it.put("scene_id", sceneId)
                                // Sent unchanged as the integer 1. Any change must match what the
                                // parser below expects in payload_json.value.
                                it.put("value_format", 1)
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                // Booleans use optBoolean, so a missing enable or common_use reads as false.
                // optBoolean also accepts the strings "true" and "false".
                SceneInfoV2(
                    actionList = ArrayList<SceneInfoActionV2>().also { actions ->
                        result.optJSONObject("scene_action")?.let {
                            // If scene_action or its actions array is missing, actionList is an
                            // empty list, never null.
                            it.optJSONArray("actions")?.let { jsonArray ->
                                if (jsonArray.length() > 0) {
                                    // Each element is mapped in array order. The order field is
                                    // copied but not used for sorting.
                                    for (index in 0 until jsonArray.length()) {
                                        // Non-object entries are dropped. The payload comes from
                                        // "payload_json" and becomes null when that key is not an
                                        // object.
                                        jsonArray.optJSONObject(index)?.let { action ->
                                            actions.add(
                                                SceneInfoActionV2(
                                                    groupId = action.optLong("group_id"),
                                                    id = action.optLong("id"),
                                                    order = action.optInt("order"),
                                                    type = action.optInt("type"),
                                                    name = action.optString("name"),
                                                    payload = action.optJSONObject("payload_json")
                                                        ?.let { payload ->
                                                            SceneInfoPayloadV2(
                                                                command = payload.optString("command"),
                                                                delayTime = payload.optLong("delay_time"),
                                                                deviceName = payload.optString("device_name"),
                                                                did = payload.optString("did"),
                                                                model = payload.optString("model"),
                                                                valueList = ArrayList<SceneInfoPayloadValueV2>().also { values ->
                                                                    payload.optJSONArray("value")?.let { jsonArray ->
                                                                        if (jsonArray.length() > 0) {
                                                                            // This jsonArray and index shadow the outer loop's
                                                                            // variables and refer to payload.value. Renaming
                                                                            // them carelessly could make the loop read the
                                                                            // actions array instead.
                                                                            for (index in 0 until jsonArray.length()) {
                                                                                // Each value entry keeps only did, piid and siid.
                                                                                // Missing ints read as 0 and a missing did reads as
                                                                                // "", and entries that are not objects are skipped.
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
                    uid = result.optString("uid"),
                    homeId = result.optString("home_id"),
                    name = result.optString("name"),
                    templateId = result.optString("template_id"),
                    type = result.optInt("type"),
                    enable = result.optBoolean("enable"),
                    commonUse = result.optBoolean("common_use")
                )
            },
            Crypto.RC4,
            callback
        )
    }

    /**
     * Loads a template by id. The reply's action object supplies two independent lists, group_list
     * and combine_list.
     */
    @Throws(JSONException::class)
    fun getTemplateInfo(
        templateId: String,
        callback: AsyncCallback<TemplateInfo?, Error>
    ) {
        // Follows the same request and parse pattern as the scene calls, with a null reply giving
        // a null TemplateInfo.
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
                                // The template id is sent as the given string without validation.
                                it.put("template_id", templateId)
                                // Sent as the literal string "7.0", not a number.
                                it.put("max_version", "7.0")
                                // Sent as the same integer 1 used by getSceneInfoV2.
                                it.put("value_format", 1)
                            }.toString()
                        )
                    )
                )
                .build(),
            { result ->
                result ?: return@sendSmartHomeRequest null
                // String fields default to "" and enable defaults to false. TemplateAction is
                // always constructed, so callers get empty lists rather than null when "action" is
                // missing.
                TemplateInfo(
                    templateId = result.optString("template_id"),
                    version = result.optString("version"),
                    shortDesc = result.optString("short_desc"),
                    desc = result.optString("desc"),
                    name = result.optString("name"),
                    logoUrl = result.optString("logo_url"),
                    pictureUrl = result.optString("picture_url"),
                    enable = result.optBoolean("enable"),
                    action = TemplateAction(
                        groupList = ArrayList<TemplateActionGroup>().also { actionGroups ->
                            result.optJSONObject("action")?.let { action ->
                                action.optJSONArray("group_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        // "action" is looked up separately for each list. If it is
                                        // absent, both groupList and combineList end up empty.
                                        for (index in 0 until jsonArray.length()) {
                                            // Each group stores its combine_id, which can be
                                            // matched against combineId in the combine list. The
                                            // code does not link or check the two lists itself.
                                            jsonArray.optJSONObject(index)?.let { group ->
                                                actionGroups.add(
                                                    TemplateActionGroup(
                                                        id = group.optLong("id"),
                                                        styleId = group.optLong("style_id"),
                                                        desc = group.optString("desc"),
                                                        combineId = group.optLong("combine_id")
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        combineList = ArrayList<TemplateActionCombine>().also { actionCombine ->
                            result.optJSONObject("action")?.let { action ->
                                action.optJSONArray("combine_list")?.let { jsonArray ->
                                    if (jsonArray.length() > 0) {
                                        // Walks combine_list independently of group_list, so the
                                        // two lists can differ in length.
                                        for (index in 0 until jsonArray.length()) {
                                            // Non-object entries are skipped. Missing fields
                                            // default to 0 or "", so a combine of {} becomes
                                            // TemplateActionCombine(0, "", "").
                                            jsonArray.optJSONObject(index)?.let { combine ->
                                                actionCombine.add(
                                                    TemplateActionCombine(
                                                        combineId = combine.optLong("combine_id"),
                                                        combineName = combine.optString("combine_name"),
                                                        combineIcon = combine.optString("combine_icon")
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
