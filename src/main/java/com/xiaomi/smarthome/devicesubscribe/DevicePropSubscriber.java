/*
 * Polls the subscribed spec properties of a list of devices and reports only values that changed.
 * init stores the devices and callback and posts the poll runnable to the main looper; each run
 * reads every device and then reposts itself after INTERVAL_MILLS. read asks the callback for
 * property names, turns them into did/siid/piid items for the spec controller, and compares each
 * reply with the last value kept per did and key. destroy removes the pending poll and clears the
 * callback, which also silences replies still in flight.
 */
package com.xiaomi.smarthome.devicesubscribe;

import android.os.Handler;
import android.os.Looper;

import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.service.manager.SpecControllerManager;
import com.xiaomi.smarthome.device.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the spec properties ("prop.&lt;siid&gt;.&lt;piid&gt;") of some devices subscribed: reads them
 * through the spec device SDK every few seconds on the main thread and hands the changed ones to
 * the callback as a push would ([{key, value: [v], time}]), until destroy.
 */
public class DevicePropSubscriber {
    static final long INTERVAL_MILLS = 3000;

    public interface DeviceSubscriberInterface {
        List<String> getSubscribePropName(String deviceId);

        JSONArray getDeviceCachedProp(String deviceId);

        void onSubscribedValueChanged(String deviceId, JSONArray values);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last value per "did/prop.siid.piid", e.g. "d1/prop.2.1"; nothing removes entries, so they
     * outlive destroy and a later init.
     */
    private final Map<String, Object> mLast = new HashMap<>();
    private List<Device> mDevices;
    private DeviceSubscriberInterface mCallback;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            for (Device device : mDevices) {
                read(device.getDid());
            }
            // Reposting from inside run keeps a single poll chain going; removeCallbacks in
            // destroy ends it.
            mHandler.postDelayed(this, INTERVAL_MILLS);
        }
    };

    public void init(List<Device> devices, DeviceSubscriberInterface callback) {
        mDevices = devices;
        mCallback = callback;
        mHandler.post(mPoll);
    }

    public void destroy() {
        mHandler.removeCallbacks(mPoll);
        mCallback = null;
    }

    private void read(final String did) {
        // Captured once so the reply can check that no destroy or re-init happened in the
        // meantime.
        final DeviceSubscriberInterface callback = mCallback;
        List<String> names = callback == null ? null : callback.getSubscribePropName(did);
        if (names == null || names.isEmpty()) {
            return;
        }
        JSONArray items = new JSONArray();
        try {
            for (String name : names) {
                // A name such as "prop.2.1" splits into siid 2 and piid 1.
                String[] parts = name.split("\\.");
                items.put(new JSONObject().put("did", did).put("siid", Integer.parseInt(parts[1])).put("piid", Integer.parseInt(parts[2])));
            }
        } catch (JSONException e) {
            return;
        }
        SpecControllerManager.getInstance(null).getProperties(items, new CommonHandler<JSONArray>() {
            @Override
            public void onSucceed(JSONArray result) {
                JSONArray changed = new JSONArray();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.optJSONObject(i);
                    // Entries with a missing code or any nonzero code are skipped and leave the
                    // stored value as it was.
                    if (item == null || item.optInt("code", -1) != 0) {
                        continue;
                    }
                    String key = "prop." + item.optInt("siid") + "." + item.optInt("piid");
                    Object value = item.opt("value");
                    Object last = mLast.put(did + "/" + key, value);
                    // The first value seen for a key only seeds mLast, so a change is reported
                    // from the second read on: 25 then 26 sends one item, 25 then 25 sends
                    // nothing.
                    if (last != null && !last.equals(value)) {
                        try {
                            changed.put(new JSONObject().put("key", key).put("value", new JSONArray().put(value))
                                    .put("time", System.currentTimeMillis() / 1000));
                        } catch (JSONException ignored) {
                        }
                    }
                }
                // Delivers only when something changed and the callback is still the one this
                // request started with.
                if (changed.length() > 0 && mCallback == callback) {
                    callback.onSubscribedValueChanged(did, changed);
                }
            }

            @Override
            public void onFailed(IotError error) {
            }
        });
    }
}
