package com.xiaomi.smarthome.camera;

/**
 * An MP4 recorder made by the plugin host.
 */
public abstract class XmMp4Record {
}
