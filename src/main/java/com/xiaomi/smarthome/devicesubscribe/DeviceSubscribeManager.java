/*
 * Starts and stops cloud subscriptions to device property events through one shared instance that
 * keeps no state. Both calls build the same JSON body in post, send it as a single "data" query on
 * a POST with RC4 crypto, and hand the raw reply object to an adapter that forwards success or
 * error to the caller's callback.
 */
package com.xiaomi.smarthome.devicesubscribe;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions to device property events in the cloud (/mipush/eventsub, /mipush/eventunsub).
 */
public class DeviceSubscribeManager {
    private static final DeviceSubscribeManager sInstance = new DeviceSubscribeManager();

    public static DeviceSubscribeManager getInstance() {
        return sInstance;
    }

    private static void post(String path, String did, int pid, List<String> props, String subId, int type,
                             AsyncCallback<JSONObject, Error> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("did", did);
            data.put("pid", pid);
            data.put("keys", new JSONArray(props));
            data.put("type", type);
            // Only unsubscribe passes a subId; subscribe sends the body without one.
            if (subId != null) {
                data.put("subId", subId);
            }
        } catch (JSONException ignored) {
        }
        List<KeyValuePair> queries = new ArrayList<>();
        queries.add(new KeyValuePair("data", data.toString()));
        NetRequest request = new NetRequest.Builder().method("POST").path(path).addQueries(queries).build();
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, new JsonParser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) {
                // No parsing happens: the reply's JSON object is passed on as the result.
                return jsonObject;
            }
        }, Crypto.RC4, callback);
    }

    /**
     * type is passed through unchanged; the cloud's subscription id arrives in onSuccess.
     */
    public void startSubscribe(String did, int pid, List<String> props, int type, final SubscribeCallback callback) {
        post("/mipush/eventsub", did, pid, props, null, type, new AsyncCallback<JSONObject, Error>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString yields "" when the reply has no subId, so the caller still gets a
                // non-null id.
                String subId = result.optString("subId");
                callback.onSuccess(subId);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }

    public void stopSubscribe(String did, int pid, List<String> props, final String subId, final UnSubscribeCallback callback) {
        // Unsubscribe always sends type 0 together with the given subId.
        post("/mipush/eventunsub", did, pid, props, subId, 0, new AsyncCallback<JSONObject, Error>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply body is ignored; success carries no data.
                callback.onSuccess();
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }
}
