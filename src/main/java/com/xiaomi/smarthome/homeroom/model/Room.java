/*
 * Models one room as it is parsed from JSON and written back, using the same keys id, name,
 * create_time and dids in both directions.
 */
package com.xiaomi.smarthome.homeroom.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A room of a home with the dids placed in it, as the cloud's home list gives it.
 */
public class Room {
    private String mId;
    private String mName;
    private String mCreateTime;
    private List<String> mDids = new ArrayList<>();

    public static Room parse(JSONObject json) {
        Room room = new Room();
        // optString yields "" for a missing id or name, never null.
        room.mId = json.optString("id");
        room.mName = json.optString("name");
        // create_time stays the string the JSON gives; no date parsing happens here.
        room.mCreateTime = json.optString("create_time");
        JSONArray dids = json.optJSONArray("dids");
        // A missing dids array leaves the list empty rather than null.
        for (int i = 0; dids != null && i < dids.length(); i++) {
            room.mDids.add(dids.optString(i));
        }
        return room;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId);
            json.put("name", mName);
            json.put("create_time", mCreateTime);
            json.put("dids", new JSONArray(mDids));
        } catch (JSONException ignored) {
        }
        return json;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public List<String> getDids() {
        // Returns the live list, so callers' edits change this room.
        return mDids;
    }
}
