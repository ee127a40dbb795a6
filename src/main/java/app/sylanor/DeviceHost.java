/*
 * Declares what the media code needs from its hosting app: posting statistics, subscribing to
 * device and panel data, looking up devices and pincodes, calling device, HTTP and smart-home APIs
 * with Callback and Parser pairs, and creating a face detector. PlaybackStats reaches it through
 * AVHostHolder and calls postStat with a key and a JSON object.
 */
package app.sylanor;

import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface DeviceHost {


    void postStat(String key, JSONObject data);

    void subscribeDeviceForPanel(String did, int method, List<String> keys, int delayMs, PanelSubscribeCallback callback);


    /**
     * 停止观察设备数据
     */
    void unSubscribeDeviceForPanel(String did, int method, List<String> observerKey, String keyTag);

    DeviceStat getDeviceByDid(String did);

    boolean isRemotePlayer(String did);

    <T> void callMethod(String did, String method, Callback<T> callback, Parser<T> parser);

    void subscribeDevice(String url, int method, List<String> keys, int dalayMs, Callback<Void> callback);

    <T> void callHttpApi(String did, String method, String url, Map<String, String> params, Callback<T> callback, Parser<T> parser);

    <T> void callSmartHomeApi(String did, String method, JSONObject params, Callback<T> callback, Parser<T> parser);

    <T> void callSmartHomeApi(String url, String pincode, String did, String method, String body, Callback<T> callback, Parser<T> parser);

    FaceDetector createAIFaceDetect(FaceDetector.FaceDetectCallback callback);

    String getDevicePincode(String did);

}
