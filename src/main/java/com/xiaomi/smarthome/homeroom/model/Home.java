/*
 * Models a home parsed from the cloud's JSON, with its rooms and the dids that are not in any
 * room. toJSON writes the same keys that parse reads, so a home survives a round trip. Equality
 * and hashing use the id alone.
 */
package com.xiaomi.smarthome.homeroom.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A home of the account (own or shared) with its rooms and the dids outside any room.
 */
public class Home {
    private String mId;
    private String mName;
    private long mOwnerUid;
    private List<Room> mRoomList = new ArrayList<>();
    private List<String> mDids = new ArrayList<>();

    public static Home parse(JSONObject json) {
        Home home = new Home();
        // Missing keys give "" for strings and 0 for uid, so a parsed home never has a null id.
        home.mId = json.optString("id");
        home.mName = json.optString("name");
        home.mOwnerUid = json.optLong("uid");
        JSONArray rooms = json.optJSONArray("roomlist");
        // A missing or non-array roomlist leaves the room list empty; the same holds for dids
        // below.
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            home.mRoomList.add(Room.parse(rooms.optJSONObject(i)));
        }
        JSONArray dids = json.optJSONArray("dids");
        for (int i = 0; dids != null && i < dids.length(); i++) {
            home.mDids.add(dids.optString(i));
        }
        return home;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId);
            json.put("name", mName);
            json.put("uid", mOwnerUid);
            JSONArray rooms = new JSONArray();
            for (Room room : mRoomList) {
                rooms.put(room.toJSON());
            }
            json.put("roomlist", rooms);
            json.put("dids", new JSONArray(mDids));
        } catch (JSONException ignored) {
        }
        return json;
    }

    public String getId() {
        return mId;
    }

    public String getRawName() {
        return mName;
    }

    public long getOwnerUid() {
        return mOwnerUid;
    }

    public List<Room> getRoomList() {
        return mRoomList;
    }

    public List<String> getDids() {
        return mDids;
    }

    public void setDids(List<String> dids) {
        // Replaces the list reference; toJSON then writes the new list.
        mDids = dids;
    }

    @Override
    public boolean equals(Object o) {
        // Two homes with the same id are equal whatever their name, owner or rooms.
        return o instanceof Home && mId != null && mId.equals(((Home) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
