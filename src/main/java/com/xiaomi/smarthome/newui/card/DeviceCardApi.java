/*
 * Reads spec properties for a list of PropertyParam through SpecControllerManager and hands the
 * same list back with values filled in. Each successful value is also stored in
 * MiotSpecCardManager under "prop.<siid>.<piid>". Every callback runs on the main looper.
 */
package com.xiaomi.smarthome.newui.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.service.manager.SpecControllerManager;
import com.xiaomi.smarthome.device.api.spec.operation.PropertyParam;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads spec properties of devices through the spec device SDK; each value read also goes into
 * the spec cards' values. The answer comes on the main thread.
 */
public class DeviceCardApi {
    public static void getDeviceSpecProp(Context context, final List<PropertyParam> params,
                                         final AsyncCallback<List<PropertyParam>, Error> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        JSONArray items = new JSONArray();
        try {
            for (PropertyParam param : params) {
                // Requests keep the order of params, which onSucceed relies on to match results to
                // params by index.
                items.put(new JSONObject().put("did", param.getDid()).put("siid", param.getSiid()).put("piid", param.getPiid()));
            }
        } catch (JSONException e) {
            main.post(() -> callback.onFailure(new Error(-1, e.getMessage())));
            return;
        }
        SpecControllerManager.getInstance(context).getProperties(items, new CommonHandler<JSONArray>() {
            @Override
            public void onSucceed(JSONArray result) {
                // The loop stops at the shorter of the two lists, so a third result without a
                // third param is ignored.
                for (int i = 0; i < result.length() && i < params.size(); i++) {
                    JSONObject item = result.optJSONObject(i);
                    PropertyParam param = params.get(i);
                    // A missing code counts as -1, so only code 0 sets a value. For a result
                    // {code:0, value:true} on did d1, siid 2, piid 1, the param gets true and d1's
                    // "prop.2.1" becomes true, while other params keep their earlier value.
                    if (item.optInt("code", -1) == 0) {
                        param.setValue(item.opt("value"));
                        MiotSpecCardManager.getInstance().setProp(param.getDid(),
                                "prop." + param.getSiid() + "." + param.getPiid(), param.getValue());
                    }
                }
                main.post(() -> callback.onSuccess(params));
            }

            @Override
            public void onFailed(IotError error) {
                main.post(() -> callback.onFailure(new Error(error.getCode(), error.getMessage())));
            }
        });
    }
}
