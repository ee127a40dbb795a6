/*
 * Declares what a camera must supply for streaming: its device ids, audio type and sample rate,
 * frame rate, whether it is an H.264 model, P2P connection info and properties. It also declares
 * an asynchronous method call whose reply a parser turns into T for the callback.
 */
package com.xiaomi;

import camera.subscribe.CameraProperties;

import com.xiaomi.smarthome.camera.XmP2PInfo;

/**
 * What the stream player and the P2P helpers read from a camera.
 */
public abstract class CameraDevice {
    public abstract String getDid();

    public abstract String getFullDid();

    public abstract int getAudioType();

    public abstract boolean isH264Model();

    public abstract int getAudioSampleRate();

    public abstract int getFps();

    public abstract XmP2PInfo getP2pInfo();

    public abstract CameraProperties getCameraProperties();

    public abstract <T> void callMethod(String method, Object params, com.xiaomi.smarthome.device.api.Callback<T> callback,
                                        com.xiaomi.smarthome.device.api.Parser<T> parser);
}
