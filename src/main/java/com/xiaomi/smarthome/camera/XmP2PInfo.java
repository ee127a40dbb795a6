package com.xiaomi.smarthome.camera;

/**
 * The P2P credentials of a camera.
 */
public abstract class XmP2PInfo {
    public abstract String getPwd();
}
