package com.xiaomi.smarthome.camera.panel.external;

import com.xiaomi.smarthome.camera.panel.config.MissCameraConfigManager;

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
}
