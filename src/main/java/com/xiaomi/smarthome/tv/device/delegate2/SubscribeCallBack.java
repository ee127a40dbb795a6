/*
 * Adapter that connects the device property subscriber to an OnStateChangedListener. It forwards
 * requests for subscribed property names to the listener and offers no cached properties. For each
 * change entry, it pulls out the key and value, unwraps array values for non-event keys to their
 * first element, and passes the result to the listener. A missing listener makes the name lookup
 * return null and drops the changes.
 */
package com.xiaomi.smarthome.tv.device.delegate2;

import com.xiaomi.smarthome.devicesubscribe.DevicePropSubscriber;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeCallBack implements DevicePropSubscriber.DeviceSubscriberInterface {

    /**
     * May be null or replaced through setListener; it is read on every callback, so a replacement
     * takes effect at once.
     */
    private OnStateChangedListener mOnStateChangedListener;

    public SubscribeCallBack(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    @Override
    public List<String> getSubscribePropName(String deviceId) {
        if (mOnStateChangedListener != null) {
            return mOnStateChangedListener.getSubscribePropName(deviceId);
        }

        return null;
    }

    @Override
    public JSONArray getDeviceCachedProp(String deviceId) {
        // No cache is kept, so the subscriber always gets null here.
        return null;
    }

    @Override
    public void onSubscribedValueChanged(String deviceId, JSONArray jsonArray) {
        // jsonArray must be non-null; each entry is handled on its own, so one bad entry does not
        // stop the rest.
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.optJSONObject(i);

            // Entries that are not JSON objects, or have no key or a null key, are skipped.
            if(temp == null || temp.isNull("key")) {
                continue;
            }
            Object propValue = temp.opt("value");
            String propName = temp.optString("key");
            long time = temp.optLong("time", 0);

            // non-event values arriving as an array are unwrapped to their first element
            try {
                if (!propName.startsWith("event.") && propValue instanceof JSONArray) {
                    // Empty arrays pass through unchanged. For key "speed" with value [3, 4] the
                    // listener gets 3, while a key starting with "event." keeps the whole array.
                    if(((JSONArray)propValue).length() > 0) {
                        propValue = ((JSONArray)propValue).get(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no listener set, the entry is dropped without notification.
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(deviceId, propName, propValue);
            }
         }

    }

    public void setListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * Supplies the property names to subscribe to for a device and receives each decoded key/value
     * change.
     */
    public interface OnStateChangedListener {
        List<String> getSubscribePropName(String deviceId);

        void onStateChanged(String deviceId, String key, Object value);
    }

}
