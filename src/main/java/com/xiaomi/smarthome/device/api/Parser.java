/*
 * Turns a reply string into a typed value for the plugin host calls.
 */
package com.xiaomi.smarthome.device.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
    /** Reads the reply text as a JSON object. */
    Parser<JSONObject> DEFAULT_PARSER = new Parser<JSONObject>() {
        @Override
        public JSONObject parse(String response) throws JSONException {
            // Throws JSONException when the text is not a JSON object, e.g. a bare array.
            return new JSONObject(response);
        }
    };

    T parse(String response) throws JSONException;
}
