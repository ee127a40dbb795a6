package com.xiaomi.smarthome.camera;

/**
 * An AAC audio codec made by the plugin host.
 */
public abstract class XmAAcCodec {
}
