package com.xiaomi.smarthome.camera;

/**
 * A video view made by the plugin host for camera frames.
 */
public abstract class XmVideoViewGl {
}
