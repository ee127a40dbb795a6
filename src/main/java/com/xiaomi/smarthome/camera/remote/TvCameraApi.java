package com.xiaomi.smarthome.camera.remote;

/**
 * Holds the app's ITvCameraApi, installed at start (MultCameraManager) and used by the remote
 * camera service.
 */
public class TvCameraApi {
    private static volatile ITvCameraApi sImpl;

    public static void setImpl(ITvCameraApi impl) {
        sImpl = impl;
    }

    public static ITvCameraApi impl() {
        return sImpl;
    }
}
