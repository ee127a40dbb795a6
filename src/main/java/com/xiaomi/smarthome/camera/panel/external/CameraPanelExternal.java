package com.xiaomi.smarthome.camera.panel.external;

import com.xiaomi.smarthome.camera.panel.config.MissCameraConfigManager;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;

import java.util.ArrayList;

/**
 * What the app asks of the camera panel, answered by its camera support config.
 */
public class CameraPanelExternal {
    private static final CameraPanelExternal sInstance = new CameraPanelExternal();

    public static CameraPanelExternal instance() {
        return sInstance;
    }

    public void setPanelType(int panelType) {
        MissCameraConfigManager.getInstance().setPanelType(panelType);
    }

    public boolean getIdmSupported() {
        return MissCameraConfigManager.getInstance().getIdmSupported();
    }

    public void loadMissCameraConfig() {
        MissCameraConfigManager.getInstance().loadMissCameraConfig();
    }

    /** A camera or doorbell whose model and firmware the support config lists. */
    public boolean isCameraSupported(DeviceStat deviceStat) {
        return deviceStat != null && MissCameraConfigManager.getInstance().isMissSupported(deviceStat.model,
                deviceStat.version, MissCameraConfigManager.MISS_SUPPORTED_TYPE_ALL) != null;
    }

    public void getSupportDoorbellPdids(Callback<ArrayList<Integer>> callback) {
        MissCameraConfigManager.getInstance().getSupportDoorbellPdids(callback);
    }
}
