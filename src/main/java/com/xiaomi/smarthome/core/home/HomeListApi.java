/*
 * Asks the cloud for the account's homes, shared ones included, in one RC4-signed POST to
 * /v2/homeroom/gethome, and passes the whole reply JSON to the caller unchanged.
 */
package com.xiaomi.smarthome.core.home;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's homes (own "homelist" and shared "share_home_list") with rooms and dids.
 */
public class HomeListApi {

    public void getHomeFromServer(AsyncCallback<JSONObject, Error> callback) {
        List<KeyValuePair> queries = new ArrayList<>();
        // The options travel as one JSON string under the single "data" parameter: fg and
        // fetch_share are set to true and limit to 300.
        queries.add(new KeyValuePair("data", "{\"fg\":true,\"fetch_share\":true,\"limit\":300}"));
        NetRequest request = new NetRequest.Builder().method("POST").path("/v2/homeroom/gethome").addQueries(queries).build();
        // A null context is passed; the identity parser hands the callback the complete reply
        // object, which the caller picks apart.
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, new JsonParser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject jsonObject) {
                return jsonObject;
            }
        }, Crypto.RC4, callback);
    }
}
