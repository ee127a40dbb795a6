/*
 * Runs on DeviceSubscriber's handler thread and dispatches by message code: 1 renews the device
 * subscription, 2 applies pushed property values, 3 repeats the panel subscription with the stored
 * property, the stored timeout and the callback carried in message.obj. Other codes are ignored.
 * Pushed values are written into the device's CameraProperties before listeners receive the set of
 * changed keys.
 */
package camera.subscribe;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.sylanor.AVLog;
import app.sylanor.PanelSubscribeCallback;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubscribeHandler extends Handler {
    final DeviceSubscriber subscriber;

    SubscribeHandler(DeviceSubscriber subscriber, Looper looper) {
        super(looper);
        this.subscriber = subscriber;
    }

    // Applies pushed property values to the camera properties and notifies listeners
    private void handlerMessageV01(Message message) {
        // For message 2, obj must be an Intent whose "data" extra is a JSON array of objects with
        // "key" and "value".
        Intent intent = (Intent) message.obj;
        if (intent == null) {
            return;
        }
        String data = intent.getStringExtra("data");
        AVLog.debug(DeviceSubscriber.TAG, data);
        CameraProperties cameraProperties = this.subscriber.device.getCameraProperties();
        try {
            JSONArray dataArray = new JSONArray(data);
            int length = dataArray.length();
            if (length == 0) {
                return;
            }
            HashSet<String> modifiedKeys = new HashSet<>();
            for (int i = 0; i < length; i++) {
                // A missing "key" or "value" throws JSONException, which ends the loop; entries
                // already written stay applied and no listener is notified.
                JSONObject item = dataArray.getJSONObject(i);
                String key = item.getString("key");
                if (TextUtils.isEmpty(key)) continue;
                // The 5-character prefix is stripped, e.g. "prop.power" → "power".
                if (key.startsWith("prop.")) {
                    key = key.substring(5);
                }
                Object value = item.get("value");
                // An array value is reduced to its first element as a string, e.g. ["on"] → "on";
                // an empty array throws JSONException.
                if (value instanceof JSONArray) {
                    value = ((JSONArray ) value).getString(0);
                }
                cameraProperties.put(key, value);
                modifiedKeys.add(key);
            }
            // Properties are updated even when no listener is registered.
            if (this.subscriber.listeners == null || this.subscriber.listeners.isEmpty()) {
                return;
            }
            for (int i2 = 0; i2 < this.subscriber.listeners.size(); i2++) {
                DeviceSubscriber.PropertyListener propertyListener = this.subscriber.listeners.get(i2);
                if (propertyListener != null) {
                    // Every listener receives the same key set, called on the handler thread.
                    propertyListener.onPropertiesChanged(this.subscriber.device, modifiedKeys);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override // android.os.Handler
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.subscriber.renewSubscription();
                return;
            case 2:
                handlerMessageV01(message);
                return;
            case 3:
                this.subscriber.subscribePanel(this.subscriber.propName, this.subscriber.timeoutMinutes, (PanelSubscribeCallback )message.obj);
                return;
        }
    }

}
