/*
 * Sends a plugin's request to a cloud path through the core network client and passes the reply or
 * the failure on to a Callback1.
 */
package com.xiaomi.smarthome.tv.core.network;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;
import com.xiaomi.smarthome.tv.core.func.Callback1;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed cloud calls made on behalf of device plugins.
 */
public class SmartHomeService {

    /**
     * POSTs params as "data" to the cloud path relativeUrl; the reply's result comes back.
     */
    public static void callSmartHome(String model, String relativeUrl, JSONObject params, final Callback1<JSONObject> callback) {
        List<KeyValuePair> queries = new ArrayList<>();
        // A null params still sends a "data" query, holding an empty JSON object.
        queries.add(new KeyValuePair("data", params == null ? "{}" : params.toString()));
        NetRequest request = new NetRequest.Builder().method("POST").path(relativeUrl).addQueries(queries).build();
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, new JsonParser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) {
                // No parsing is done; the client's JSON is handed on as it is.
                return jsonObject;
            }
        }, Crypto.RC4, new AsyncCallback<JSONObject, Error>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Error error) {
                // A failure becomes onError with the error's code and detail. Through Callback1,
                // this reaches whichever failure method the callback overrides.
                callback.onError(error.getCode(), error.getDetail());
            }
        });
    }
}
