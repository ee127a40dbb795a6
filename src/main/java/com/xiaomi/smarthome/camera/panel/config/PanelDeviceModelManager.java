package com.xiaomi.smarthome.camera.panel.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Which camera models the panel plays and how, beyond the cloud's camera support config.
 */
public class PanelDeviceModelManager {
    private static final PanelDeviceModelManager sInstance = new PanelDeviceModelManager();
    private boolean mForTV;

    public static PanelDeviceModelManager getInstance() {
        return sInstance;
    }

    /** The panel runs on a TV. */
    public void initForTV() {
        mForTV = true;
    }

    /**
     * Doorbell product ids supported without the cloud config: none, the cloud config lists them.
     */
    public List<Integer> getLocalSupportDoorbellPdids() {
        return new ArrayList<>();
    }
}
