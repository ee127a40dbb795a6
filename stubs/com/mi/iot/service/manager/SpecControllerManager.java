// Stand-in for the spec device SDK's JSON property access: [{did,siid,piid}] in, the same with code and value out.
package com.mi.iot.service.manager;

import android.content.Context;

import com.lanvirel.api.MiotManager;
import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.handler.CompletedHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecControllerManager {

    private static final SpecControllerManager INSTANCE = new SpecControllerManager();

    public static SpecControllerManager getInstance(Context context) {
        return INSTANCE;
    }

    public void getProperties(JSONArray items, CommonHandler<JSONArray> handler) {
        try {
            JSONArray result = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                JSONObject values = MiotManager.getDeviceManager().isOnline(item.optString("did")) ? values(item) : null;
                Object value = values == null ? null : values.opt(item.getInt("siid") + "." + item.getInt("piid"));
                item.put("code", value == null ? -1 : 0);
                item.put("value", value);
                result.put(item);
            }
            handler.onSucceed(result);
        } catch (JSONException e) {
            handler.onFailed(new IotError(-2, e.getMessage()));
        }
    }

    public void setProperties(JSONObject params, CompletedHandler handler) {
        try {
            JSONArray items = params.getJSONArray("params");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                IotError error = ControllerManager.unreachable(item.optString("did"));
                if (error != null) {
                    handler.onFailed(error);
                    return;
                }
                values(item).put(item.getInt("siid") + "." + item.getInt("piid"), item.get("value"));
            }
            handler.onSucceed();
        } catch (JSONException e) {
            handler.onFailed(new IotError(-2, e.getMessage()));
        }
    }

    private static JSONObject values(JSONObject item) {
        return MiotManager.getDeviceManager().getSpecValues(item.optString("did"));
    }
}
