/*
 * Implements the plugin host API on this TV app. Device RPCs look up the device by did and forward
 * the call with the device's token to the shared network client. Cloud API calls hand the JSON
 * result to the caller's `Callback`. Subscriptions go through `DeviceSubscribeManager`, and the
 * cloud's subscription id is kept per did between `subscribeDevice` and `unsubscribeDevice`. One
 * instance is created lazily and also published as the base class's static host API.
 */
package com.xiaomi.smarthome.tv;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.xiaomi.smarthome.camera.XmAAcCodec;
import com.xiaomi.smarthome.camera.XmCameraP2p;
import com.xiaomi.smarthome.camera.XmMp4Record;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.XmVideoViewGl;
import com.xiaomi.smarthome.camera.pincode.PinCodeManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.device.api.XmPluginHostApi;
import com.xiaomi.smarthome.device.api.spec.operation.ActionParam;
import com.xiaomi.smarthome.device.api.spec.operation.PropertyParam;
import com.xiaomi.smarthome.device.api.spec.operation.controller.DeviceController;
import com.xiaomi.smarthome.devicesubscribe.DeviceSubscribeManager;
import com.xiaomi.smarthome.devicesubscribe.SubscribeCallback;
import com.xiaomi.smarthome.devicesubscribe.UnSubscribeCallback;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.network.SmartHomeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginHostApiTV extends XmPluginHostApi {

    /**
     * `volatile`, so the double-checked creation in `instance` never exposes a half-built object
     * to another thread.
     */
    private static volatile XmPluginHostApi sInstance;

    /**
     * Holds the application context, not the caller's, because the singleton outlives whatever
     * context first called `instance`.
     */
    private Context mAppContext;
    /** The cloud's subscription id of each subscribed did, handed back when it is unsubscribed. */
    private final Map<String, String> mSubIds = new ConcurrentHashMap<>();

    private PluginHostApiTV(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on `XmPluginHostApi.class`. Only the first caller's context is used;
     * later contexts are ignored. The new instance is also stored in `sXmPluginHostApi`, so code
     * reading the base class's static field sees this object.
     */
    public static XmPluginHostApi instance(Context context) {
        if (null == sInstance) {
            synchronized (XmPluginHostApi.class) {
                if (null == sInstance) {
                    sInstance = new PluginHostApiTV(context);
                    XmPluginHostApi.sXmPluginHostApi = sInstance;
                }
            }
        }
        return sInstance;
    }

    /**
     * This overload and the `JSONArray` and `JSONObject` overloads below work the same way. An
     * unknown did gets `onFailure(-1, "device is null")`, and nothing is sent.
     */
    @Override
    public <T> void callMethod(String did, String method, Object[] params, Callback<T> callback, Parser<T> parser) {

        Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        if (device == null) {
            Log.e("XmPluginHostApi", "callMethod failed, device is null");
            if (callback != null) {
                callback.onFailure(-1, "device is null");
            }
            return;
        }

        // Addresses the device by the did and token taken from the stored device record.
        SmartHomeClient.getNetworkClient()
                .callMethod(device.did, device.getToken(), method, params, callback, parser);

    }

    @Override
    public <T> void callSmartHomeApi(String did, String subUrl, String method, Callback<T> callback, Parser<T> parser) {

    }

    /**
     * The result reaches the callback as the `JSONObject` itself, cast to T without going through
     * `parser`. Failures pass the service's code and message through unchanged.
     */
    @Override
    public <T> void callSmartHomeApi(String model, String relativeUrl, JSONObject params, final Callback<T> callback, Parser<T> parser) {
        SmartHomeService.callSmartHome(model, relativeUrl, params, new Callback1<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (callback != null) {
                    callback.onSuccess((T) result);
                }
            }
        });
    }

    /**
     * `model` and `host` are not passed on: the request goes by `relativeUrl` and `method`.
     * `params` must be non-null, since its `toString` becomes the request body.
     */
    @Override
    public <T> void callSmartHomeApi(String model, String host, String relativeUrl, String method, JSONObject params,
            final Callback<T> callback, Parser<T> parser) {
        SmartHomeClient.getNetworkClient()
                .callSmartHomeApi(relativeUrl, method, params.toString(), "data",
                        new AsyncCallback<String, com.xiaomi.smarthome.frame.Error>() {
            @Override
            public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                if (callback != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                }
            }

            // The reply string is parsed as JSON. Unparseable text becomes `onFailure(-1,
            // exception text)` instead of a success.
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    try {
                        JSONObject result = new JSONObject(response);
                        callback.onSuccess((T) result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(-1, e.toString());
                    }
                }
            }
        });
    }

    @Override
    public DeviceStat getDeviceByDid(String did) {
        return null;
    }

    /**
     * Converts Apache `NameValuePair`s into the network client's `KeyValuePair`s, keeping their
     * order. Null `pairs` sends an empty list.
     */
    @Override
    public <T> void callHttpApi(String url, String method, String data, List<NameValuePair> pairs, Callback<T> callback, Parser<T> parser) {
        List<KeyValuePair> keyValuePairs = new ArrayList<>();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                keyValuePairs.add(new KeyValuePair(pair.getName(), pair.getValue()));
            }
        }
        SmartHomeClient.getNetworkClient().callHttpApi(url, method, data, keyValuePairs, callback, parser);
    }

    /**
     * On success the cloud's subscription id is stored for the did so `unsubscribeDevice` can hand
     * it back. The caller's callback receives only a null success.
     */
    @Override
    public void subscribeDevice(String did, int pid, List<String> props, int type, Callback<Void> callback) {
        DeviceSubscribeManager.getInstance().startSubscribe(did, pid, props, type, new SubscribeCallback() {
            @Override
            public void onSuccess(String subId) {
                // Keyed by did alone, so a second successful subscription for the same did
                // replaces the earlier id, whatever its pid or props.
                mSubIds.put(did, subId);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                if (callback != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                }
            }

            @Override
            public void onReceive(String did, String model, JSONArray prop) {
            }
        });
    }

    /**
     * Same device lookup and failure path as the `Object[]` overload, with the params as a JSON
     * array.
     */
    @Override
    public <T> void callMethod(String did, String method, JSONArray params, Callback<T> callback, Parser<T> parser) {

        Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        if (device == null) {
            Log.e("XmPluginHostApi", "callMethod failed, device is null");
            if (callback != null) {
                callback.onFailure(-1, "device is null");
            }
            return;
        }

        SmartHomeClient.getNetworkClient()
                .callMethod(device.did, device.getToken(), method, params, callback, parser);

    }

    /**
     * Same device lookup and failure path as the `Object[]` overload, with the params as a JSON
     * object.
     */
    @Override
    public <T> void callMethod(String did, String method, JSONObject params, Callback<T> callback, Parser<T> parser) {

        Device device = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        if (device == null) {
            Log.e("XmPluginHostApi", "callMethod failed, device is null");
            if (callback != null) {
                callback.onFailure(-1, "device is null");
            }
            return;
        }

        SmartHomeClient.getNetworkClient()
                .callMethod(device.did, device.getToken(), method, params, callback, parser);

    }

    @Override
    public void setPropertyValue(Context context, PropertyParam propertyParam, final Callback<PropertyParam> callback) {
    }

    @Override
    public void getPropertyValues(Context context, List<PropertyParam> propertyParams, final Callback<List<PropertyParam>> callback) {
    }

    @Override
    public void doAction(Context context, ActionParam actionParam, final Callback<ActionParam> callback) {
    }

    @Override
    public void unsubscribeDevice(String did, int pid, List<String> props, Callback<Void> callback) {
        // The stored id is removed before the request is sent, so it is dropped even if
        // unsubscribing fails. A did never subscribed passes null as the id.
        DeviceSubscribeManager.getInstance().stopSubscribe(did, pid, props, mSubIds.remove(did), new UnSubscribeCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                if (callback != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                }
            }
        });
    }

    @Override
    public void updateP2pPwd(DeviceStat deviceStat, int type, Callback<XmP2PInfo> callback) {

    }

    @Override
    public XmCameraP2p createCameraP2p(XmP2PInfo info, int type) {
        return null;
    }

    @Override
    public XmAAcCodec createAAcCodec(boolean encode, int sampleRate, int channels, int bitRate) {
        return null;
    }

    @Override
    public XmVideoViewGl createVideoView(Context context, FrameLayout parent, boolean hardDecode, int type) {
        return null;
    }

    @Override
    public XmVideoViewGl createVideoViewOnFront(Context context, FrameLayout parent, boolean hardDecode, int type) {
        return null;
    }

    @Override
    public XmVideoViewGl createMp4View(Context context, FrameLayout parent, boolean hardDecode) {
        return null;
    }

    @Override
    public XmMp4Record createMp4Record() {
        return null;
    }

    @Override
    public Context context() {
        // The application context captured when the singleton was created.
        return mAppContext;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public DeviceController getSpecDeviceController(String did) {
        return null;
    }

    @Override
    public String getDevicePincode(String did) {
        // Pin codes come from `PinCodeManager`, keyed by did.
        return PinCodeManager.getInstance().getPincodeByDid(did);
    }

    @Override
    public boolean isUsrExpPlanEnabled(String did) {
        return false;
    }

    @Override
    public void logForModel(String model, String log) {

    }
}
