/*
 * Calls the cloud's scene service and turns its replies into scene beans. Each public method
 * builds a JSON body, and post wraps it as the single parameter named data of a POST to SERVICE
 * plus the method name. The request goes through the network client with RC4 crypto, so the
 * parameters are signed and encrypted on the way out. The two list methods walk the reply the same
 * way: result.list, then each room's scene_list, then, for recommended scenes only, each scene's
 * site_list. A missing array gives an empty list rather than an error, and the class keeps no
 * state between calls.
 */
package com.xiaomi.smarthome.core.scene;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.scene.bean.FreqScene;
import com.xiaomi.smarthome.core.scene.bean.RecommendScene;
import com.xiaomi.smarthome.core.scene.bean.RoomScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateSite;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's scenes in the cloud's scene service: per room the recommended and the frequent
 * ones (result.list of {room_type, room_id, scene_list}), and running a scene.
 */
public class SceneListApi {
    /**
     * Path prefix shared by every call; the method name is appended, e.g. SERVICE + "RunScene".
     */
    private static final String SERVICE = "/appgateway/miot/appsceneservice/AppSceneService/";

    /**
     * Sends data.toString() as the only query, named data, and returns the handle
     * sendSmartHomeRequest gives back. The parser converts the JSONObject the network client hands
     * it, and the callback receives either that parsed value or the client's Error.
     */
    private static <R> AsyncHandle post(Context context, String method, JSONObject data, JsonParser<R> parser, AsyncCallback<R, Error> callback) {
        List<KeyValuePair> queries = new ArrayList<>();
        queries.add(new KeyValuePair("data", data.toString()));
        NetRequest request = new NetRequest.Builder().method("POST").path(SERVICE + method).addQueries(queries).build();
        return SmartHomeClient.getNetworkClient().sendSmartHomeRequest(context, request, parser, Crypto.RC4, callback);
    }

    /**
     * Builds the {home_id, owner_uid} body that both list calls send.
     */
    private static JSONObject home(String homeId, String ownerUid) {
        JSONObject data = new JSONObject();
        // The keys are constants, so put does not throw here; a null homeId or ownerUid simply
        // leaves that key out, because org.json's put with a null value removes the mapping.
        try {
            data.put("home_id", homeId);
            data.put("owner_uid", ownerUid);
        } catch (JSONException ignored) {
        }
        return data;
    }

    /**
     * Per room, the recommended scene templates, each with the sites it is meant for.
     */
    public AsyncHandle getRecommendSceneList(Context context, String homeId, String ownerUid, AsyncCallback<List<RecommendScene>, Error> callback) {
        return post(context, "GetRecommendSceneList", home(homeId, ownerUid), new JsonParser<List<RecommendScene>>() {
            @Override
            public List<RecommendScene> parse(JSONObject result) throws JSONException {
                List<RecommendScene> rooms = new ArrayList<>();
                // optJSONArray gives null when list is absent or not an array; the loop condition
                // then stops at once and an empty list is returned.
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    // getJSONObject throws when an entry is not an object, which aborts the whole
                    // parse with a JSONException instead of skipping that entry.
                    JSONObject item = list.getJSONObject(i);
                    RecommendScene room = new RecommendScene();
                    // The opt getters supply defaults for missing fields: 0 for numbers and an
                    // empty string for strings, so a room without room_id still gets added.
                    room.roomType = item.optInt("room_type");
                    room.roomId = item.optString("room_id");
                    JSONArray scenes = item.optJSONArray("scene_list");
                    for (int j = 0; scenes != null && j < scenes.length(); j++) {
                        JSONObject s = scenes.getJSONObject(j);
                        TemplateScene scene = new TemplateScene();
                        // Here template_id is read as a long, while the frequent list stores it as
                        // a string.
                        scene.templateId = s.optLong("template_id");
                        scene.templateType = s.optInt("template_type");
                        scene.name = s.optString("name");
                        scene.logoUrl = s.optString("logo_url");
                        scene.qrCode = s.optString("qr_code");
                        JSONArray sites = s.optJSONArray("site_list");
                        for (int k = 0; sites != null && k < sites.length(); k++) {
                            JSONObject t = sites.getJSONObject(k);
                            TemplateSite site = new TemplateSite();
                            site.siteId = t.optLong("site_id");
                            site.siteType = t.optInt("site_type");
                            site.siteName = t.optString("site_name");
                            scene.siteList.add(site);
                        }
                        room.sceneList.add(scene);
                    }
                    rooms.add(room);
                }
                return rooms;
            }
        }, callback);
    }

    /**
     * Per room, the user's frequent scenes; the same walk as the recommended list, but one level
     * shallower.
     */
    public AsyncHandle getSpeedySceneList(Context context, String homeId, String ownerUid, AsyncCallback<List<RoomScene>, Error> callback) {
        return post(context, "GetSpeedySceneList", home(homeId, ownerUid), new JsonParser<List<RoomScene>>() {
            @Override
            public List<RoomScene> parse(JSONObject result) throws JSONException {
                List<RoomScene> rooms = new ArrayList<>();
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    RoomScene room = new RoomScene();
                    room.roomType = item.optInt("room_type");
                    room.roomId = item.optString("room_id");
                    JSONArray scenes = item.optJSONArray("scene_list");
                    for (int j = 0; scenes != null && j < scenes.length(); j++) {
                        JSONObject s = scenes.getJSONObject(j);
                        FreqScene scene = new FreqScene();
                        // scene_id is kept as the string the reply holds.
                        scene.sceneId = s.optString("scene_id");
                        scene.sceneName = s.optString("scene_name");
                        scene.templateId = s.optString("template_id");
                        scene.iconUrl = s.optString("icon_url");
                        scene.sceneType = s.optInt("scene_type");
                        room.sceneList.add(scene);
                    }
                    rooms.add(room);
                }
                return rooms;
            }
        }, callback);
    }

    /** Runs the scene; success is the cloud's code 0. */
    public AsyncHandle runNewScene(Context context, long sceneId, int sceneType, AsyncCallback<Boolean, Error> callback) {
        // The body carries only scene_id and scene_type, with no home fields.
        JSONObject data = new JSONObject();
        try {
            data.put("scene_id", sceneId);
            data.put("scene_type", sceneType);
        } catch (JSONException ignored) {
        }
        // The parser does not read the reply object and yields true whenever it is invoked.
        return post(context, "RunScene", data, new JsonParser<Boolean>() {
            @Override
            public Boolean parse(JSONObject result) {
                return true;
            }
        }, callback);
    }
}
