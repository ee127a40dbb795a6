/*
 * Turns a JSON array of camera config entries into MissCameraConfigInfo objects, one for each
 * entry that is an object with a non-null "model". The semicolon-separated model string becomes
 * the models list. For doorbells, each model carries a numeric suffix after a colon, which goes
 * into pdids at the same index. Parsing also adds the models of idm-supporting entries to the
 * shared MissCameraConfigManager list, so each call has that side effect.
 */
package com.xiaomi.smarthome.camera.panel.config

import org.json.JSONArray

class MissCameraConfigInfo {
    @JvmField
    var models: List<String>? = null
    @JvmField
    var pdids: List<Int>? = null
    @JvmField
    var min_fw_version: String? = null
    @JvmField
    var call_type: Int = 0
    @JvmField
    var frame_type:Int = 0
    @JvmField
    var rate:Int = 0
    //-1 为默认值
    @JvmField
    var audio_type:Int = -1
    @JvmField
    var turn_head: Int = 0
    @JvmField
    var isChild: Boolean = false
    @JvmField
    var idm_support:Boolean = false
    @JvmField
    var default_res: Int = 0
    @JvmField
    var default_res2: Int = 0
    @JvmField
    var ijk_audio: Boolean = false
    @JvmField
    var is_door_bell: Boolean = false

    companion object {
        @JvmStatic
        fun parse(array: JSONArray?, is_door_bell: Boolean): List<MissCameraConfigInfo> {
            val list = ArrayList<MissCameraConfigInfo>()
            // A null or empty array gives an empty list, not null.
            if (array == null || array.length() <= 0) {
                return list
            }

            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                // Items that are not objects, or that lack "model" or hold null there, are skipped
                // without an entry.
                if (item != null && !item.isNull("model")) {
                    val configInfo = MissCameraConfigInfo()
                    val modelStr = item.optString("model")
                    configInfo.models = modelStr.split(";")
                    // Example: "a:12;b;c:x" keeps only "a:12", giving models ["a"] and pdids [12].
                    // Items with no colon or a non-numeric suffix are dropped. The split is at the
                    // first colon, so "a:1:2" is dropped too.
                    if (is_door_bell) {
                        configInfo.models = configInfo.models?.filter {
                            it.contains(":") && it.substringAfter(":").toIntOrNull() != null
                        }
                        // Both maps read the same filtered list, so pdids[i] always belongs to
                        // models[i].
                        configInfo.pdids = configInfo.models?.map {
                            it.substring(it.indexOf(":") + 1, it.length).toInt()
                        }
                        configInfo.models = configInfo.models?.map {
                            it.substring(0, it.indexOf(":"))
                        }
                    }
                    // Missing string keys give an empty string and missing int or boolean keys
                    // give 0 or false.
                    configInfo.min_fw_version = item.optString("min_fw_version")
                    configInfo.call_type = item.optInt("call_type")
                    configInfo.frame_type = item.optInt("frame_type")
                    configInfo.rate = item.optInt("rate")
                    // A missing key gives the -1 default.
                    configInfo.audio_type = item.optInt("audio_type", -1)
                    configInfo.turn_head = item.optInt("turn_head")
                    configInfo.isChild = item.optBoolean("isChild")
                    configInfo.idm_support = item.optBoolean("idm_support")

                    // Runs after the doorbell split, so only bare model names reach the shared
                    // list.
                    if (configInfo.idm_support) {
                        configInfo.models?.forEach { model->
                            MissCameraConfigManager.getInstance().mIdmSupportList.add(model)
                        }
                    }
                    configInfo.default_res = item.optInt("default_res")
                    configInfo.default_res2 = item.optInt("default_res2")
                    configInfo.ijk_audio = item.optBoolean("ijk_audio")
                    configInfo.is_door_bell = is_door_bell
                    list.add(configInfo)
                }
            }
            return list
        }
    }
}
