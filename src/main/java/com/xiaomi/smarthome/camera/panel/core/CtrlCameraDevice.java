/*
 * Adds control operations on top of the panel camera device: model checks that pick how power is
 * read, a PIN check, and an OTA status query. checkPowerStatus either asks a gateway for its
 * camera list and keeps the first camera's mac, or requests one power property through the camera
 * properties object, which isPowerOn later reads. checkPinCode posts to a device password endpoint
 * when MISS is supported and falls back to updatePwd otherwise. Either path sets the PIN-checked
 * flag on success, and callers can read or reset that flag.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.text.TextUtils;

import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;

import com.tutk.DecryptUtil;
import com.tutk.P2PInfoImp;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.device.api.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtrlCameraDevice extends PanelCameraDevice {
    private static final String TAG = "CtrlCameraDevice";
    /**
     * Set to true only by a successful checkPinCode; setPincodeChecked is the only way to clear
     * it.
     */
    private boolean mPinCodeChecked;
    public static final String METHOD_POWER_CHUANGMI_PRO = "get_devicestatus";
    public static final String METHOD_POWER_CHUANGMI_GATEWAY = "get_camera_list";
    public static final String METHOD_POWER_COMMON = "get_prop";
    public static final String METHOD_POWER_LVMI_PROP = "get_ipcprop";

    public CtrlCameraDevice(DeviceStat deviceStat) {
        super(deviceStat);
    }

    /**
     * First match wins: isChuangmiPro is tested before isChuangmiGateway, then isLvmiCamera, with
     * get_prop as the fallback for any other model.
     */
    private String getPowerPropMethod() {
        if (isChuangmiPro())
            return METHOD_POWER_CHUANGMI_PRO;
        else if (isChuangmiGateway())
            return METHOD_POWER_CHUANGMI_GATEWAY;
        else if (PanelDeviceModelManager.getInstance().
                isLvmiCamera(getModel())) {
            return METHOD_POWER_LVMI_PROP;
        } else
            return METHOD_POWER_COMMON;
    }

    /**
     * Keep in step with isPowerOn, which reads the same "online" key for the same model.
     */
    private String getPowerPropParam() {
        if (isFengJingDoorRing()) {
            return "online";
        }
        return "power";
    }

    /**
     * Succeeds only when the "result" array is non-empty and its first entry has a non-empty
     * "mac", which is stored in mMac; both failure cases report -2 with an empty message.
     */
    private void getPowerPropertyChuangmiGateway(final Callback<Void> callback) {
        JSONArray paramsArray = new JSONArray();
        paramsArray.put(0);
        callMethod(METHOD_POWER_CHUANGMI_GATEWAY, paramsArray, new Callback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray datas) {
                AVLog.logAll(TAG, "get_camera_list: success :" + datas);
                if (datas == null || datas.length() == 0) {
                    if (callback != null) {
                        callback.onFailure(-2, "");
                    }
                    return;
                }
                try {
                    // optString gives "" for a missing mac, so that case falls into the empty
                    // check below.
                    mMac = ((JSONObject) datas.get(0)).optString("mac");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(mMac)) {
                    if (callback != null) {
                        callback.onFailure(-2, "");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                AVLog.logAll(TAG, "get_camera_list: failed :" + i + "  &&  " + s);
                if (callback != null) {
                    callback.onFailure(i, s);
                }
            }
        }, new Parser<JSONArray>() {
            @Override
            public JSONArray parse(String s) throws JSONException {
                JSONObject jsonObject = new JSONObject(s);
                return jsonObject.optJSONArray("result");
            }
        });
    }

    public boolean isDoorRing() {
        return PanelDeviceModelManager.getInstance().
                isDoorRingDevice(mDeviceStat.model);
    }

    public boolean isFengJingDoorRing() {
        return PanelDeviceModelManager.getInstance().
                isFengJingDoorRing(mDeviceStat.model);
    }

    public boolean isSyvoLin() {
        return PanelDeviceModelManager.getInstance().
                isSyvoLinCamera(mDeviceStat.model);
    }

    public boolean isChuangmiGateway() {
        return PanelDeviceModelManager.getInstance().isChuangmiGateway(mDeviceStat.model);
    }

    public boolean isChuangmiPro() {
        return PanelDeviceModelManager.getInstance().isChuangmiPro(mDeviceStat.model);
    }

    public boolean isLoockCateye() {
        return PanelDeviceModelManager.getInstance().
                isLoockCateyeDevice(mDeviceStat.model);
    }

    /**
     * Same model test as isFengJingDoorRing, but it is keyed on getModel() rather than on
     * mDeviceStat.model.
     */
    public boolean needCheckPower() {
        return PanelDeviceModelManager.getInstance().
                isFengJingDoorRing(getModel());
    }

    public boolean isTwoWayCall() {
        return PanelDeviceModelManager.getInstance().isTwoWayCall(mDeviceStat.model);
    }

    /**
     * pinCode is used only on the MISS path; without MISS it is ignored and updatePwd does the
     * work.
     */
    public void checkPinCode(String pinCode, final Callback<Void> response) {
        if (mSupportMISS) {
            JSONObject data = new JSONObject();
            try {
                P2PInfoImp p2PInfo = new P2PInfoImp();
                data.put("did", getDid());
                // Fills the new key arrays in place; only the public half is sent, encoded with
                // byteToString, as the data to be signed.
                DecryptUtil.getKeyPair(p2PInfo.mPublicKey, p2PInfo.mPrivateKey);
                data.put("toSignAppData", DecryptUtil.byteToString(p2PInfo.mPublicKey));
                // A null or empty PIN leaves the pincode key out of the request.
                if (!TextUtils.isEmpty(pinCode)) {
                    data.put("pincode", pinCode);
                }
            } catch (Exception e) {
                // A failure while building the body is only logged; the request below is still
                // sent with the fields added so far.
                AVLog.errorFormat(TAG, "doPrepare: ", e);
            }
            AVHostHolder.getHost().callSmartHomeApi(getModel()
                    , "/device/devicepass"
                    , data, new Callback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // optInt returns 0 when "ret" is absent, so a body without it counts
                            // as success; -1 means a wrong PIN, and any other value is reported as
                            // a password update failure.
                            int ret = jsonObject.optInt("ret");
                            if (ret == 0) {
                                mPinCodeChecked = true;
                                if (response != null) {
                                    response.onSuccess(null);
                                }
                            } else if (ret == -1) {
                                if (response != null) {
                                    response.onFailure(ret, "PinCodeError");
                                }
                            } else {
                                if (response != null) {
                                    response.onFailure(ret, "ERROR_UPDATE_PASSWORD_FAILED");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            if (response != null) {
                                response.onFailure(i, s);
                            }
                        }
                    }, null);
        } else {
            // Syvolin models reach the helper device's updatePwd through the PanelCameraDevice
            // override.
            updatePwd(new Callback<XmP2PInfo>() {
                @Override
                public void onSuccess(XmP2PInfo xmP2PInfo) {
                    mPinCodeChecked = true;
                    if (response != null) {
                        response.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (response != null) {
                        response.onFailure(i, s);
                    }
                }
            });
        }
    }

    public void setPincodeChecked(boolean pinCodeChecked) {
        mPinCodeChecked = pinCodeChecked;
    }

    public boolean isPinCodeChecked() {
        return mPinCodeChecked;
    }

    /**
     * Gateway models take the camera-list request; the others request the single key from
     * getPowerPropParam. For example, a model that matches none of the checks asks for "power"
     * with get_prop.
     */
    public void checkPowerStatus(final Callback<Void> callback) {
        if (PanelDeviceModelManager.getInstance().isChuangmiGateway(mDeviceStat.model)) {
            getPowerPropertyChuangmiGateway(callback);
        } else {
            getCameraProperties().requestProperties(new String[]{getPowerPropParam()}
                    , getPowerPropMethod(), callback);
        }
    }

    public void refreshPowerStatus(String prop, Object value) {
    }

    /**
     * Reads what getCameraProperties holds, which checkPowerStatus requests; for the door ring
     * model the "online" value must equal exactly 1.
     */
    public boolean isPowerOn() {
        if (isFengJingDoorRing()) {
            return getCameraProperties().getIntProperty("online") == 1;
        }
        return getCameraProperties().isPowerOn();
    }

    /**
     * Syvolin devices decide for themselves. Other devices need a password update only when MISS is
     * unsupported and no P2P info is held yet.
     */
    public boolean needUpdatePwd() {
        if (mXYCameraDevice != null) {
            return mXYCameraDevice.needUpdatePwd();
        }
        return !getSupportMISS() && getP2pInfo() == null;
    }

    public void getSpecPropertiesFromServer(ICameraUpdatePropertyCallback callback) {

    }

    @Override
    public int getFps() {
        // Fixed at 30 for every model.
        return 30;
    }

    /*
     * 获取ota更新状态：int[0]为1表示正在更新，为0表示不在更新；int[1]为更新进度
     */
    public void checkVision(final Callback<Integer[]> callback) {
        // callback is invoked without a null check, so it must not be null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("did", deviceStat().did);
            obj.put("uid", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AVHostHolder.getHost().callSmartHomeApi(getModel(), "/home/checkversion",
                obj, new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // For example, {"updating":true,"ota_progress":40} gives [1, 40]; a body
                        // where "updating" is missing or false gives [0, 0] whatever the progress.
                        boolean updating = jsonObject.optBoolean("updating");
                        Integer[] ints = new Integer[2];
                        if (updating) {
                            //表示正在更新
                            int progress = jsonObject.optInt("ota_progress");
                            ints[0] = 1;
                            ints[1] = progress;
                            callback.onSuccess(ints);
                        } else {
                            ints[0] = 0;
                            ints[1] = 0;
                            callback.onSuccess(ints);
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        callback.onFailure(code, reason);
                    }
                }, Parser.DEFAULT_PARSER);
    }
}
