/*
 * Parses a router initialization reply, accepting it only when its code field is 0 and returning
 * null otherwise.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.apkfuns.logutils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterInitInfo {
    public int inited;
    public int bound;
    public String infoId;
    public String routerId;
    public String hardware;

    /**
     * A missing code counts as 0 because optInt defaults to 0. inited, bound and id are required:
     * getInt or getString throws JSONException when one is missing, and the handler below turns
     * that into null, as it does for malformed JSON. routerId defaults to an empty string and
     * hardware to "R1D".
     */
    public static RouterInitInfo parse(String resultJson) {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            int ret = jsonObject.optInt("code");

            if (ret == 0) {
                jsonObject = new JSONObject(resultJson);
                RouterInitInfo info = new RouterInitInfo();
                info.inited = jsonObject.getInt("inited");
                info.bound = jsonObject.getInt("bound");
                info.infoId = jsonObject.getString("id");
                info.routerId = jsonObject.optString("routerId");
                info.hardware = jsonObject.optString("hardware", "R1D");

                LogUtils.d(info.toString());

                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("parse router init info ret null");

        return null;
    }

    @Override
    public String toString() {
        return String.format("inited %d, bound %d, id %s, routerId %s, hw %s",
                inited, bound, infoId, routerId, hardware);
    }
}
