/*
 * Stateless parser, shared as one instance, that returns the response JSON unchanged so that
 * consumable reset callbacks receive the raw object.
 */
package com.xiaomi.smarthome.miio.consumables;

import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class RawJsonParser implements JsonParser {
    public static final RawJsonParser INSTANCE = new RawJsonParser();

    private RawJsonParser() {
    }

    @Override
    public final Object parse(JSONObject json) throws JSONException {
        return ConsumableDataManager.passThrough(json);
    }
}
