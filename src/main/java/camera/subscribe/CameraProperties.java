package camera.subscribe;

import com.xiaomi.CameraDevice;
import com.xiaomi.smarthome.device.api.Callback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The properties last read from a camera or pushed by the cloud, e.g. "power" -> "on".
 */
public class CameraProperties {
    private final CameraDevice mDevice;
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    public CameraProperties(CameraDevice device) {
        mDevice = device;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public void setProperty(String key, Object value) {
        put(key, value);
    }

    public Object getProperty(String key) {
        return mValues.get(key);
    }

    public List<String> getPropertyKeys() {
        return new ArrayList<>(mValues.keySet());
    }

    /** Numbers as they are, "on" and true as 1, anything else as 0. */
    public int getIntProperty(String key) {
        Object v = mValues.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        return "on".equals(v) || Boolean.TRUE.equals(v) ? 1 : 0;
    }

    /** Power that was never read counts as on. */
    public boolean isPowerOn() {
        return !mValues.containsKey("power") || getIntProperty("power") == 1;
    }

    /** Reads keys with an RPC whose "result" array holds their values in the same order. */
    public void requestProperties(String[] keys, String method, Callback<Void> callback) {
        JSONArray params = new JSONArray();
        for (String key : keys) params.put(key);
        mDevice.callMethod(method, params, new Callback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; result != null && i < keys.length && i < result.length(); i++) {
                    put(keys[i], result.opt(i));
                }
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) callback.onFailure(code, msg);
            }
        }, new ResultArrayParser(this));
    }
}
