/*
 * Maps a reply's JSON object to a result of type R.
 */
package com.xiaomi.smarthome.frame;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<R> {
    R parse(JSONObject jsonObject) throws JSONException;
}
