/*
 * Maps device ids to CameraPlayer instances. start reuses the player for the device, or creates
 * and stores one, then plays it. stop removes the player and stops it. All three methods
 * synchronize, so concurrent calls cannot create two players for one id.
 */
package com.xiaomi.camera.player;

import android.content.Context;

import com.lanvirel.common.abstractdevice.AbstractDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one CameraPlayer streaming per device for CameraUtils.startPip/stopPip.
 */
public class PipCameraMediator {
    private static PipCameraMediator instance;
    private final Map<String, CameraPlayer> players = new HashMap<>();

    public static synchronized PipCameraMediator getInstance(Context context) {
        if (instance == null) {
            instance = new PipCameraMediator();
        }
        return instance;
    }

    /**
     * A second start for the same device id calls play again on the existing player.
     */
    public synchronized void start(AbstractDevice device) {
        CameraPlayer player = players.get(device.getDeviceId());
        if (player == null) {
            player = new CameraPlayer(device);
            players.put(device.getDeviceId(), player);
        }
        player.play();
    }

    /**
     * Removing before stopping means a later start creates a fresh player; an unknown device does
     * nothing.
     */
    public synchronized void stop(AbstractDevice device) {
        CameraPlayer player = players.remove(device.getDeviceId());
        if (player != null) {
            player.stop();
        }
    }
}
