/*
 * Sends a reset request for one consumable property of a device to the smart-home service and
 * hands the response JSON back unchanged. A lazily created singleton builds a POST to the
 * consume-reset path. Its single "data" query holds a JSON object with the device id and property
 * name. The request goes through the shared network client with RC4 crypto and RawJsonParser, so
 * the caller's callback gets the response object as is.
 */
package com.xiaomi.smarthome.miio.consumables;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumableDataManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * object.
     */
    private static volatile ConsumableDataManager instance;
    /**
     * The parse step behind RawJsonParser returns its argument untouched.
     */
    static JSONObject passThrough(JSONObject json) throws JSONException {
        return json;
    }

    public void requestReset(Context context, String deviceId, String prop,
            AsyncCallback<JSONObject, com.xiaomi.smarthome.frame.Error> callBack) {
        List<KeyValuePair> queries = new ArrayList<KeyValuePair>();

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("did", deviceId);
            dataJson.put("prop", prop);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        queries.add(new KeyValuePair("data", dataJson.toString()));

        NetRequest request = new NetRequest.Builder()
                .method("POST")
                .path("/v2/home/consume_reset")
                .addQueries(queries)
                .build();

        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(context, request, RawJsonParser.INSTANCE, Crypto.RC4, callBack);
    }

    public static ConsumableDataManager getInstance() {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // second test stops two threads from each creating one.
        if (instance == null) {
            synchronized (ConsumableDataManager.class) {
                if (instance == null) {
                    instance = new ConsumableDataManager();
                }
            }
        }
        return instance;
    }
}
