package com.xiaomi.smarthome.camera;

/**
 * A P2P connection to a camera, made by the plugin host.
 */
public abstract class XmCameraP2p {
}
