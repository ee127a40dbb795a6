package com.xiaomi.smarthome.camera.panel.syvolin;

import com.xiaomi.smarthome.camera.IXmConnectionClientAssist;

/**
 * The connection helper of a Syvolin camera: the XYCameraDevice that owns its connection.
 */
public class XYConnectionAssist implements IXmConnectionClientAssist {
    private final XYCameraDevice mDevice;

    public XYConnectionAssist(XYCameraDevice device) {
        mDevice = device;
    }

    public XYCameraDevice getDevice() {
        return mDevice;
    }
}
