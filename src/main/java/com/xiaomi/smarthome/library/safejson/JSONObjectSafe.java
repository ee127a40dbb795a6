package com.xiaomi.smarthome.library.safejson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply's JSON object as handed to parsers: a copy, so a parser can't change the reply.
 */
public class JSONObjectSafe extends JSONObject {

    public JSONObjectSafe(JSONObject source) throws JSONException {
        super(source.toString());
    }
}
