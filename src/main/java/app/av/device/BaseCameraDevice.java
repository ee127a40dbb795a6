/*
 * Represents one camera from the device list: identity queries are answered from its DeviceStat,
 * and the stream format values are fixed. updatePwd fetches the P2P uid and password from the
 * cloud, sending any stored PIN, and caches them for getP2pInfo. Connection clients are keyed by
 * the full did. callMethod sends device RPCs through the plugin host, and CameraProperties reads
 * its values through it. getPropertyManger builds a single PropertyManager per device, on first
 * use, for push subscriptions.
 */
package app.av.device;

import android.text.TextUtils;

import app.sylanor.AVHostHolder;
import app.sylanor.PanelSubscribeCallback;
import camera.subscribe.CameraProperties;
import camera.subscribe.DeviceSubscriber;

import com.tutk.P2PInfoImp;
import com.xiaomi.CameraDevice;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.IXmConnectionClientAssist;
import com.xiaomi.smarthome.camera.XmConnectionClient;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.device.api.XmPluginHostApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera of the device list: its identity, stream format, P2P credentials from the cloud, device RPC
 * and the properties read from it.
 */
public class BaseCameraDevice extends CameraDevice {
    protected DeviceStat mDeviceStat;
    protected boolean mSupportMISS;
    /**
     * Null until updatePwd succeeds; it is written in that callback and read by getP2pInfo, and
     * volatile makes the write visible to other threads.
     */
    private volatile XmP2PInfo mP2pInfo;
    /**
     * Built with this device, so its property reads go through callMethod below.
     */
    private final CameraProperties mCameraProperties = new CameraProperties(this);
    private PropertyManager mPropertyManager;

    public BaseCameraDevice(DeviceStat deviceStat) {
        mDeviceStat = deviceStat;
    }

    /**
     * A subclass can override this to supply another client type; newConnectionClient delegates
     * here.
     */
    protected IXmConnectionClient createConnectionClient(boolean isMissSupport) {
        return new XmConnectionClient(getFullDid(), isMissSupport);
    }

    /** A new P2P client of the kind this camera uses, for the connection pool. */
    public IXmConnectionClient newConnectionClient(boolean isMissSupport) {
        return createConnectionClient(isMissSupport);
    }

    public IXmConnectionClientAssist createConnectionClientAssist(IXmConnectionClient client) {
        // Null here: no assist is provided unless a subclass overrides this method.
        return null;
    }

    public DeviceStat deviceStat() {
        return mDeviceStat;
    }

    @Override
    public String getDid() {
        return mDeviceStat.did;
    }

    @Override
    public String getFullDid() {
        // Same as getDid in this class, so P2P clients are keyed by the plain did.
        return getDid();
    }

    public String getModel() {
        return mDeviceStat.model;
    }

    public String getName() {
        return mDeviceStat.name;
    }

    /** The cloud's device record names no parent; a child camera is addressed through its own did. */
    public String getParentId() {
        return getDid();
    }

    public String getDeviceVersion() {
        return mDeviceStat.version;
    }

    public boolean getSupportMISS() {
        return mSupportMISS;
    }

    public void setSupportMISS(boolean supportMISS) {
        mSupportMISS = supportMISS;
    }

    /**
     * The stream format is fixed for this class unless a subclass overrides it: not H.264, 16000
     * Hz audio, codec 138 and 20 fps.
     */
    @Override
    public boolean isH264Model() {
        return false;
    }

    @Override
    public int getAudioSampleRate() {
        return 16000;
    }

    @Override
    public int getAudioType() {
        return 138;
    }

    @Override
    public int getFps() {
        return 20;
    }

    @Override
    public XmP2PInfo getP2pInfo() {
        return mP2pInfo;
    }

    /**
     * Asks the cloud for the P2P uid and password (with the PIN the user entered, if any). ret -1 is a
     * wrong PIN.
     */
    public void updatePwd(Callback<XmP2PInfo> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("did", getDid());
            // The PIN stored for this did is sent only when it is non-empty.
            String pin = AVHostHolder.getHost().getDevicePincode(getDid());
            if (!TextUtils.isEmpty(pin)) {
                params.put("pincode", pin);
            }
        } catch (JSONException ignored) {
        }
        AVHostHolder.getHost().callSmartHomeApi(getModel(), "/device/devicepass", params, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing ret reads as 0, and a missing p2p_id reads as an empty string.
                int ret = result.optInt("ret");
                String uid = result.optString("p2p_id");
                if (ret != 0 || TextUtils.isEmpty(uid)) {
                    // ret -1 reports PinCodeError, and any other non-zero ret passes through with
                    // ERROR_UPDATE_PASSWORD_FAILED. ret 0 with an empty uid is reported as code -1
                    // with ERROR_UPDATE_PASSWORD_FAILED.
                    callback.onFailure(ret == 0 ? -1 : ret, ret == -1 ? "PinCodeError" : "ERROR_UPDATE_PASSWORD_FAILED");
                    return;
                }
                P2PInfoImp info = new P2PInfoImp();
                info.mUid = uid;
                info.mPassword = result.optString("password");
                // Cached before the callback runs, so getP2pInfo already returns the new info
                // inside onSuccess.
                mP2pInfo = info;
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport failures pass through with their code and message unchanged.
                callback.onFailure(code, msg);
            }
        }, Parser.DEFAULT_PARSER);
    }

    /** Device RPC through the plugin host; params is a JSONArray or a JSONObject. */
    @Override
    public <T> void callMethod(String method, Object params, Callback<T> callback, Parser<T> parser) {
        // A JSONObject or a JSONArray is passed as it is; anything else, null included, is sent as
        // an empty array.
        if (params instanceof JSONObject) {
            XmPluginHostApi.instance().callMethod(getDid(), method, (JSONObject) params, callback, parser);
        } else {
            XmPluginHostApi.instance().callMethod(getDid(), method,
                    params instanceof JSONArray ? (JSONArray) params : new JSONArray(), callback, parser);
        }
    }

    public <T> void callMethod(String method, Object params, Callback<T> callback) {
        // The same RPC, sent with a null parser.
        callMethod(method, params, callback, null);
    }

    @Override
    public CameraProperties getCameraProperties() {
        return mCameraProperties;
    }

    /**
     * Synchronized so that concurrent first calls build only one PropertyManager and one
     * DeviceSubscriber.
     */
    public synchronized PropertyManager getPropertyManger() {
        if (mPropertyManager == null) {
            mPropertyManager = new PropertyManager(new DeviceSubscriber(this));
        }
        return mPropertyManager;
    }

    /** Property push subscriptions of the panel, renewed by the device subscriber. */
    public static class PropertyManager {
        private final DeviceSubscriber mSubscriber;

        PropertyManager(DeviceSubscriber subscriber) {
            mSubscriber = subscriber;
        }

        public void subscribe(String key, int minutes, PanelSubscribeCallback callback) {
            mSubscriber.subscribePanel(key, minutes, callback);
        }

        public void unsubscribe(String key, String subId) {
            mSubscriber.unsubscribePanel(key, subId);
        }

        public void clear() {
            // Cancels the subscriber's pending messages.
            mSubscriber.cancelPendingMessages();
        }
    }
}
