/*
 * Fetches environment readings (humidity, PM2.5, temperature) for a whole home and for each of its
 * rooms, and maps the JSON reply into a HomeEnvData. The home and owner ids are packed into one
 * JSON string and sent as the single "data" query of a POST request. The network client runs the
 * request with RC4 crypto, applies the anonymous parser to the response, and hands the result or
 * an error to the callback. The returned handle stands for the request in flight.
 */
package com.xiaomi.smarthome.core.env;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.env.bean.EnvInfo;
import com.xiaomi.smarthome.core.env.bean.HomeEnvData;
import com.xiaomi.smarthome.core.env.bean.RoomEnvData;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEnvDataApi {

    public AsyncHandle getHomeEnvData(Context context, String home_id, String owner_uid, AsyncCallback<HomeEnvData, Error> callback) {

        JSONObject dataJson = new JSONObject();
        // Under org.json a null id does not throw here: putting a null value removes that key, so
        // the request goes out without the field.
        try {

            dataJson.put("home_id", home_id);
            dataJson.put("owner_uid", owner_uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("data", dataJson.toString()));

        NetRequest request = new NetRequest.Builder()
                .method("POST").path("/smh/get_home_env_data")
                .addQueries(params).build();

        JsonParser<HomeEnvData> jsonParser = new JsonParser<HomeEnvData>() {
            @Override
            public HomeEnvData parse(JSONObject response) throws JSONException {
                HomeEnvData homeEnvData = new HomeEnvData();

                JSONObject jsonHomeData = response.optJSONObject("home_data");
                if (jsonHomeData != null) {
                    JSONObject jsonHomeEnvInfo = jsonHomeData.optJSONObject("env_info");
                    // An empty env_info object counts as missing, so mHomeData stays as the new
                    // HomeEnvData left it.
                    if ((jsonHomeEnvInfo != null) && (jsonHomeEnvInfo.length() > 0)) {
                        EnvInfo homeEnvInfo = new EnvInfo();

                        // optString yields "" for an absent key, so a missing reading becomes an
                        // empty string, not null.
                        homeEnvInfo.hum = jsonHomeEnvInfo.optString("hum");
                        homeEnvInfo.pm25 = jsonHomeEnvInfo.optString("pm25");
                        homeEnvInfo.temp = jsonHomeEnvInfo.optString("temp");

                        homeEnvData.mHomeData = homeEnvInfo;
                    }
                }

                JSONArray arrayRoomData = response.optJSONArray("room_data");
                if (arrayRoomData != null && arrayRoomData.length() > 0) {
                    for (int i = 0; i < arrayRoomData.length(); i++) {
                        // Entries that are not JSON objects are skipped, and the rooms keep the
                        // server's array order.
                        JSONObject item = arrayRoomData.optJSONObject(i);
                        if (item != null) {
                            RoomEnvData roomEnvData = new RoomEnvData();
                            roomEnvData.mRoomId = item.optString("room_id");
                            roomEnvData.mRoomName = item.optString("room_name");

                            JSONObject jsonEnvInfo = item.optJSONObject("env_info");
                            // Unlike the home level, an empty env_info here still produces an
                            // EnvInfo whose fields are all "".
                            if (jsonEnvInfo != null) {

                                EnvInfo envInfo = new EnvInfo();
                                envInfo.hum = jsonEnvInfo.optString("hum");
                                envInfo.pm25 = jsonEnvInfo.optString("pm25");
                                envInfo.temp = jsonEnvInfo.optString("temp");

                                roomEnvData.mEnvInfo = envInfo;
                            }

                            // A room with no env_info is still added, with mEnvInfo left unset.
                            homeEnvData.mRoomData.add(roomEnvData);
                        }
                    }

                }

                return homeEnvData;
            }
        };

        return SmartHomeClient.getNetworkClient().sendSmartHomeRequest(context, request, jsonParser, Crypto.RC4, callback);
    }


}
