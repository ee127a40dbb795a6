/*
 * Extends the base camera device with per-model rules that are looked up once, at construction,
 * from PanelDeviceModelManager: an optional Syvolin helper device, a MISS config and the
 * MISS-support flag. In the overrides, a non-null helper takes over connection clients and
 * password updates. When present, the config supplies child status, frame type, sample rate, audio
 * type and ijk audio; model tables or fixed defaults are used otherwise. Child cameras get a
 * composite did, and their model is added to a shared static list.
 */
package com.xiaomi.smarthome.camera.panel.core;

import app.audio.bluetooth.AudioTypeConverter;
import app.av.device.BaseCameraDevice;

import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.IXmConnectionClientAssist;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.panel.config.MissCameraConfigInfo;
import com.xiaomi.smarthome.camera.panel.config.PanelDeviceModelManager;
import com.xiaomi.smarthome.camera.panel.syvolin.XYCameraDevice;
import com.xiaomi.smarthome.camera.panel.syvolin.XYConnectionAssist;
import com.xiaomi.smarthome.camera.panel.syvolin.XYConnectionClient;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.plugin.DeviceModelManager;

/**
 * Base for panel cameras. Syvolin models route connection and password work to an XYCameraDevice,
 * and a MISS config, when present, overrides the codec, audio and did rules.
 */
public class PanelCameraDevice extends BaseCameraDevice {
    private static final String TAG = "PanelCameraDevice";
    protected XYCameraDevice mXYCameraDevice;
    /**
     * Null when the model has no MISS config; each reader checks for null and falls back.
     */
    private MissCameraConfigInfo mMissCameraConfigInfo;
    /**
     * Starts empty; CtrlCameraDevice fills it from the gateway camera list.
     */
    public String mMac = "";

    public PanelCameraDevice(DeviceStat deviceStat) {
        super(deviceStat);
        // mXYCameraDevice is set only here. A non-null value is what marks a Syvolin device in
        // every override below.
        if (PanelDeviceModelManager.getInstance().isSyvoLinCamera(deviceStat.model)) {
            mXYCameraDevice = new XYCameraDevice(deviceStat);
        }
        mMissCameraConfigInfo = PanelDeviceModelManager.getInstance().getMissSupportDeviceInfo(
                mDeviceStat,0);
        mSupportMISS = PanelDeviceModelManager.getInstance().isMissSupported(deviceStat,0);
        // Must follow the config lookup, since isChild reads mMissCameraConfigInfo.
        if (isChild()) {
            DeviceModelManager.mChildCameraModelList.add(getModel());
        }
    }

    @Override
    protected IXmConnectionClient createConnectionClient(boolean isMissSupport) {
        if (mXYCameraDevice != null) {
            return new XYConnectionClient(mXYCameraDevice);
        } else {
            return super.createConnectionClient(isMissSupport);
        }
    }

    @Override
    public IXmConnectionClientAssist createConnectionClientAssist(IXmConnectionClient client) {
        if (mXYCameraDevice != null) {
            return new XYConnectionAssist(mXYCameraDevice);
        }
        return super.createConnectionClientAssist(client);
    }

    private boolean isChild() {
        return mMissCameraConfigInfo != null
                && mMissCameraConfigInfo.isChild;
    }

    private boolean isH264Config() {
     // Frame type 0 in the config counts as H.264; with no config this is false.
     return mMissCameraConfigInfo!=null&&mMissCameraConfigInfo.frame_type==0;
    }


    @Override
    public boolean isH264Model() {
        // True when any one of the base rule, the config frame type or the door-ring model table
        // says H.264.
        return super.isH264Model() || isH264Config() || PanelDeviceModelManager.isH264TutkDoorDing(getModel());
    }

    @Override
    public int getAudioSampleRate() {
        int rate;
        // A config rate of 0 means unset, so the model and device version table is used instead.
        if (mMissCameraConfigInfo != null
                && mMissCameraConfigInfo.rate != 0) {
            rate = mMissCameraConfigInfo.rate;
        } else {
            rate = PanelDeviceModelManager.getInstance().
                    getDeviceSampleRate(getModel(), getDeviceVersion());
        }
        return rate;
    }

    public int getAudioSampleRateFlag() {
        // Only exactly 8000 maps to 0; any other rate, for example 16000, gives 3.
        return getAudioSampleRate() == 8000 ? 0 : 3;
    }

    @Override
    public int getAudioType() {
        int audioType = mMissCameraConfigInfo != null ? mMissCameraConfigInfo.audio_type : -1;
        // A missing config and a config audio_type of -1 both fall back to 138 before conversion.
        return AudioTypeConverter.convertAudioType(audioType == -1 ? 138 : audioType);
    }

    public boolean isIjkAudio() {
        return mMissCameraConfigInfo != null &&
                mMissCameraConfigInfo.ijk_audio;
    }

    @Override
    public String getFullDid() {
        if (isChild()) {
            // For example, parent "p1" and did "c2" give "p1--c2".
            return getParentId() + "--" + getDid();
        }
        return getDid();
    }

    @Override
    public void updatePwd(Callback<XmP2PInfo> callback) {
        if (mXYCameraDevice != null) {
            mXYCameraDevice.updatePwd(callback);
        } else {
            super.updatePwd(callback);
        }
    }
}
