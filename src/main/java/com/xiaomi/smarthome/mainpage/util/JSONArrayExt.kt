package com.xiaomi.smarthome.mainpage.util

import org.json.JSONArray
import org.json.JSONObject

/** The array's objects in order; elements that are not objects are skipped. */
fun JSONArray.asSequence(): Sequence<JSONObject> = sequence {
    for (i in 0 until length()) {
        optJSONObject(i)?.let { yield(it) }
    }
}
