/*
 * Picks a concrete camera device class for a device and holds the shared logic for finding out
 * whether the device speaks the spec protocol and reading its power state through it. The
 * constructor looks up the device's spec URN. When a spec instance exists, it registers the
 * camera-control "on" property as the one to watch, then walks the spec services to build the
 * property request list and the "prop.siid.piid" power key. getSpecPropertiesFromServer reads
 * those properties and drives the callback: start playback, show a power-off error, or fall back
 * to the older protocol by clearing mIsSpecDevice and calling checkPower. unSubscribePower stops
 * the power subscription held under mSubId.
 */
package com.xiaomi.cameragroup.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import app.sylanor.AVConfig;

import com.xiaomi.cameragroup.mijia.MijiaCameraDevice;
import com.xiaomi.cameragroup.mijia.MijiaCameraDeviceV4;
import com.xiaomi.cameragroup.miss.MissCameraDevice;
import com.xiaomi.cameragroup.tutk.TutkCameraDevice;
import com.xiaomi.cameragroup.xiaobai.Chuangmi011CameraDevice;
import com.xiaomi.cameragroup.xiaobai.Chuangmi019CameraDevice;
import com.xiaomi.cameragroup.xiaobai.ChuangmiCameraDevice;
import com.xiaomi.cameragroup.xiaobai.Xiaobai2CameraDevice;
import com.xiaomi.cameragroup.xiaobai.Xiaobai5CameraDevice;
import com.xiaomi.cameragroup.xiaobai.XiaobaiCameraDevice;
import com.xiaomi.cameragroup.xiaofang.XiaofangCameraDF3Device;
import com.xiaomi.cameragroup.xiaofang.XiaofangCameraDevice;
import com.xiaomi.cameragroup.syvolin.SyvoLinCameraDevice;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.camera.panel.core.CtrlCameraDevice;
import com.xiaomi.smarthome.camera.panel.core.ICameraUpdatePropertyCallback;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.spec.instance.SpecDevice;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.device.api.spec.operation.PropertyParam;
import com.xiaomi.smarthome.devicesubscribe.DeviceSubscribeManager;
import com.xiaomi.smarthome.devicesubscribe.UnSubscribeCallback;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.newui.card.DeviceCardApi;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;
import com.xiaomi.smarthome.library.common.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TVCameraDevice extends CtrlCameraDevice {
    private static final String TAG = "TVCameraDevice";
    public static final String OFF = "off";
    public static final String ON = "on";
    public static final int ERROR_CODE_DEVICE_OFFLINE = -2;

    /**
     * Cleared only when the spec power property reads back as false.
     */
    public boolean mIsDevicePowerOn = true;
    public static final String ATTR_KEY_POWER = "power";
    public enum VideoQuality {AUTO, MAX, HIGH, NORMAL, LOW};
    public String mSubId;
    /**
     * Set by initSpecPre when a spec instance is found. Cleared on any spec read that fails or
     * gives no usable power value, after which getOnParam and getPowerPropParam return the older
     * protocol values.
     */
    public boolean mIsSpecDevice = false;
    public SpecDevice mSpecDevice;
    /**
     * Maps a spec service type name to the property type names to read from it.
     * initSubScribeSpecProperty must fill it before initSpecPropInfo reads it.
     */
    protected Map<String, Set<String>> mSubSpecProperty = new HashMap<>();
    /**
     * Maps "service_property" to "prop.siid.piid". For example, "camera-control_on" maps to
     * "prop.2.1" when the service iid is 2 and the property iid is 1.
     */
    protected Map<String, String> mSpecPropertyKeyMap = new HashMap<>();
    /**
     * Rebuilt by initSpecPropInfo. When it is empty, getSpecPropertiesFromServer skips the server
     * read and falls back.
     */
    protected List<PropertyParam> mSpecOperation = new ArrayList<>();
    /**
     * Matches the key initSpecPropInfo builds from service "camera-control" and property "on".
     */
    protected String mSpecPowerPropKeyName = "camera-control_on";
    private String mSpecPowerPropKey;
    /**
     * Static, so each createCameraDevice call overwrites the value for all instances.
     */
    private static boolean isMissSupport = false;

    public HashMap<String, Object> mPropertiesMap = new HashMap<>();

    public TVCameraDevice(DeviceStat device) {
        super(device);
        //支持spce协议
        initSpecPre(device.did);
    }

    /**
     * Tests run in order and the first match decides the class. An empty version is replaced by
     * the firmware version from the device manager, or "" when the device is unknown there.
     */
    public static TVCameraDevice createCameraDevice(DeviceStat device) {
        String model = device.model;
        String version = device.version;
        if (TextUtils.isEmpty(version)) {
            Device dev = SmartHomeClient.getDeviceManager().getDeviceByDid(device.did);
            if (dev != null) {
                version = dev.getFwVersion();
            } else {
                version = "";
            }
        }
        // The Miss check comes before every model rule, so a supported model or version always
        // gets MissCameraDevice.
        isMissSupport = PanelDeviceModelManager.getInstance().isMissSupported(model, version, 0);
        if (isMissSupport) {
            return new MissCameraDevice(device);
        }

        LogUtil.i(TAG, "createCameraDevice: model = " + model + " device " + device.did);
        // This is a prefix match, so every "yunyi.camera." model goes here before any other model
        // rule is tried.
        if (model.startsWith("yunyi.camera.")) {
            return new SyvoLinCameraDevice(device);
        }
        if (PanelDeviceModelManager.getInstance().isChuangmiPro(model)) {
            return new XiaobaiCameraDevice(device);
        }
        if ("chuangmi.camera.v2".equals(model)) {
            return new Xiaobai2CameraDevice(device);
        }
        if ("chuangmi.camera.v5".equals(model)) {
            return new Xiaobai5CameraDevice(device);
        }
        if (PanelDeviceModelManager.getInstance().isChuangmiCommon(model)) {
            return new ChuangmiCameraDevice(device);
        }
        if (PanelDeviceModelManager.getInstance().isChuangmi019SeriesDevice(model)) {
            return new Chuangmi019CameraDevice(device);
        }
        if ("chuangmi.camera.ipc009".equals(model)) {
            return new MijiaCameraDeviceV4(device);
        }

        if ("mijia.camera.v1".equals(model) ||
                "mijia.camera.v3".equals(model)) {
            return new MijiaCameraDevice(device);
        }

        if ("isa.camera.isc5".equals(model) ||
                PanelDeviceModelManager.getInstance().isHualaiQF(model)) {
            return new XiaofangCameraDevice(device);

        }
        if (PanelDeviceModelManager.getInstance().isHualaiCamera(model)) {
            return new XiaofangCameraDF3Device(device);
        }
        if (PanelDeviceModelManager.getInstance().isChuangmiGateway(model)) {
            return new Chuangmi011CameraDevice(device);
        }
        if (PanelDeviceModelManager.getInstance().isLvmiCamera(model)
                || PanelDeviceModelManager.getInstance().isHongShiCamera(model)
                || PanelDeviceModelManager.getInstance().isMMGGCamera(model)) {
            return new TutkCameraDevice(device);
        }
        // Models matched by no rule get the same TutkCameraDevice as the Lvmi, HongShi and MMGG
        // branch.
        LogUtil.i(TAG, "Unspported device mode: " + model);
        return new TutkCameraDevice(device);
    }

    private void initSpec() {
        // The order matters: initSpecPropInfo matches against mSubSpecProperty, so if it ran
        // first, mSpecOperation would stay empty and the power key unset.
        initSubScribeSpecProperty();
        initSpecPropInfo();
    }

    private void initSpecPre(String did) {
        Device dev = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
        // Requires the device to be known to the device manager and to have a non-empty spec URN;
        // otherwise mIsSpecDevice stays false.
        if (dev != null && !TextUtils.isEmpty(dev.specUrn)) {
            mSpecDevice = MiotSpecCardManager.getInstance().getSpecInstance(dev.specUrn);
            if (mSpecDevice != null) {
                mIsSpecDevice = true;
                initSpec();
            }
        }
    }

    public boolean canSetQuality() {
        return !isDoorRing() && !getModel().equals("yunyi.camera.v1");
    }

    /**
     * @param key          prop(.2.1) str
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // Accepts a Boolean or the strings "on" and "off"; anything else returns the default. For
        // example, "on" gives true, while an Integer 1 gives defaultValue.
        Object obj = mPropertiesMap.get(key);
        if(obj == null) {
            return defaultValue;
        } else if(obj instanceof Boolean) {
            return (boolean)obj;
        } else if(ON.equals(obj)) {
            return true;
        } else if(OFF.equals(obj)) {
            return false;
        }
        return defaultValue;
    }

    public byte qualityToByte(VideoQuality quality) {
        return 0;
    }

    public int getWatermarkRes() {
        return 0;
    }

    public Drawable getLoadingDrawable(Context context) {
        return null;
    }

    protected String getOnParam() {
        // Spec devices take a boolean-style "true" rather than "on".
        if (mIsSpecDevice) {
            return "true";
        }
        return ON;
    }

    protected String getPowerPropParam() {
        //判断是否使用spce协议
        if (mIsSpecDevice) {
            // Null until initSpecPropInfo or the server success path sets it.
            return mSpecPowerPropKey;
        } else {//原始协议定制
            return "prop.power";
        }
    }

    public String getSpecPowerPropKey() {
        // Re-runs spec setup when the key is missing but a spec instance exists. initSpecPropInfo
        // clears mSpecOperation first, so repeated calls don't add duplicate requests.
        if (TextUtils.isEmpty(mSpecPowerPropKey) && mSpecDevice != null) {
            initSpec();
        }
        return mSpecPowerPropKey;
    }

    @Override
    public void getSpecPropertiesFromServer(final ICameraUpdatePropertyCallback callback) {
        // With no spec instance or no matching properties, the caller is told to check power the
        // older way, and spec detection is retried so a later call may use spec.
        if (mSpecDevice == null || mSpecOperation.size() == 0) {
            Log.i(TAG, "getSpecPropertiesFromServer: spceDevice is null");
            mIsSpecDevice = false;
            if (callback != null) {
                callback.checkPower();
            }
            initSpecPre(getDid());
            return;
        }

        // Offline returns error -2 without falling back to the older protocol.
        if (!NetworkUtils.isNetworkAvailable(AVConfig.getContext())) { //网络异常
            if (callback != null) {
                callback.showError(ERROR_CODE_DEVICE_OFFLINE);
            }
            return;
        }
        DeviceCardApi.getDeviceSpecProp(YiCameraAppUtil.getInstance().getAppContext(),
                mSpecOperation, new AsyncCallback<List<PropertyParam>, com.xiaomi.smarthome.frame.Error>() {
                    @Override
                    public void onSuccess(List<PropertyParam> result) {
                        Log.i(TAG, "onSuccess: " + result);
                        for (PropertyParam properties : result) {
                            // Fills the power key from the map if it is still missing, so the
                            // comparison below can match.
                            if (TextUtils.isEmpty(mSpecPowerPropKey)) {
                                mSpecPowerPropKey = mSpecPropertyKeyMap.get(mSpecPowerPropKeyName);
                            }
                            // Builds the same "prop.siid.piid" form as initSpecPropInfo, so that
                            // matching properties compare equal.
                            String propParam = "prop." + properties.getSiid() + "." + properties.getPiid();
                            if (TextUtils.equals(mSpecPowerPropKey, propParam)) {
                                //rpc 返回参数类型是 bool 类型
                                if (properties.getValue() instanceof Boolean && (Boolean) properties.getValue()) {
                                    if (callback != null) {
                                        callback.startPlay();
                                    }
                                } else if (properties.getValue() instanceof Boolean && !((Boolean) properties.getValue())) {
                                    mIsDevicePowerOn = false;
                                    if (callback != null) {
                                        callback.showError(12);
                                    }
                                } else {
                                    mIsSpecDevice = false;
                                    if (callback != null) {
                                        callback.checkPower();
                                    }
                                }
                                if (callback != null) {
                                    // Runs in all three cases. After a fallback, mIsSpecDevice is
                                    // false, so the subscription uses "prop.power" instead of the
                                    // spec key.
                                    callback.subscribePowerChangeListener(getPowerPropParam());
                                }
                                // Only the first result matching the power key is handled.
                                return;
                            }
                        }
                        //如果整条路走不通，就走原始协议
                        mIsSpecDevice = false;
                        if (callback != null) {
                            callback.checkPower();
                        }
                    }

                    @Override
                    public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                        Log.i(TAG, "onFailure: " + error);
                        // A failed request also falls back to the older protocol rather than
                        // showing an error.
                        mIsSpecDevice = false;
                        if (callback != null) {
                            callback.checkPower();
                        }
                    }
                });
    }

    protected void initSpecPropInfo() {
        // mSpecPropertyKeyMap is not cleared; its entries are overwritten by key instead.
        mSpecOperation.clear();
        for (Map.Entry<Integer, SpecService> serviceEntry : mSpecDevice.getServices().entrySet()) {
            SpecService specService = serviceEntry.getValue();
            if (specService != null) {
                String serviceName = specService.getTypeName();
                if (mSubSpecProperty.containsKey(serviceName)) {
                    Set<String> properties = mSubSpecProperty.get(serviceName);
                    for (Map.Entry<Integer, SpecProperty> propertyEntry : specService.getProperties().entrySet()) {
                        String typeName = propertyEntry.getValue().getPropertyDefinition().getTypeName();
                        if (properties.contains(typeName)) {
                            // Example: service "camera-control" with iid 2 and property "on" with
                            // iid 1 gives PropertyParam(did, 2, 1) and key "camera-control_on"
                            // mapped to "prop.2.1", and this also sets mSpecPowerPropKey.
                            PropertyParam param = new PropertyParam(mDeviceStat.did, specService.getIid()
                                    , propertyEntry.getValue().getIid());
                            mSpecOperation.add(param);
                            String specOperationKey = serviceName + "_" + typeName;
                            String specOperationValue = "prop." + specService.getIid() + "." + propertyEntry.getValue().getIid();
                            if (TextUtils.equals(specOperationKey, mSpecPowerPropKeyName)) {
                                mSpecPowerPropKey = specOperationValue;
                            }
                            mSpecPropertyKeyMap.put(specOperationKey, specOperationValue);
                        }
                    }
                }
            }
        }
    }

    protected void initSubScribeSpecProperty() {
        // Only the power property is requested; put replaces any earlier set for this service.
        Set<String> powersSet = new HashSet<>();
        powersSet.add("on");
        mSubSpecProperty.put("camera-control", powersSet);
    }

    public void unSubscribePower(boolean isFinish, String did) {
        // No-op when no subscription id is held.
        if (TextUtils.isEmpty(mSubId)) {
            return;
        }
        Log.i(TAG, "subscribePowerChangeListener");
        String powerParam;
        // Uses the key getPowerPropParam gives at call time, which depends on the current value of
        // mIsSpecDevice.
        powerParam = getPowerPropParam();
        List<String> params = new ArrayList<>();
        params.add(powerParam);
        DeviceSubscribeManager.getInstance().stopSubscribe(did, 0, params, mSubId, new UnSubscribeCallback() {
            @Override
            public void onSuccess() {
                // Cleared only on success, so after a failed stop the id is kept and a later call
                // can retry.
                mSubId = "";
            }

            @Override
            public void onFailure(com.xiaomi.smarthome.frame.Error error) {

            }
        });
    }
}
