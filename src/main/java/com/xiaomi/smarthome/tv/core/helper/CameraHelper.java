/*
 * Opens the camera player screen for a list of devices. It records a stat event with the given
 * source first, then sends the devices to an activity by intent action.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvirel.common.abstractdevice.AbstractDevice;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {

    /**
     * The event is recorded before the launch, so it is counted even when the launch fails.
     */
    public static void openCameraPlayer(Context context, List<AbstractDevice> deviceList, String source) {
        StatHelper.recordEvent("device", source);
        startCameraPlayer(context, deviceList);
    }

    private static void startCameraPlayer(Context context, List<AbstractDevice> deviceList) {
        try {
            ArrayList<AbstractDevice> list;
            // putParcelableArrayListExtra accepts only an ArrayList, so other List types are
            // copied in order, while an ArrayList is passed as is.
            if (deviceList instanceof ArrayList) {
                list = (ArrayList<AbstractDevice>) deviceList;
            } else {
                list = new ArrayList<>(deviceList.size());
                for (AbstractDevice abstractDevice : deviceList) {
                    list.add(abstractDevice);
                }
            }
            Intent intent = new Intent("com.yicamera.ACTION_CAMERA_PLAYER");
            intent.putParcelableArrayListExtra("deviceList", list);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are logged and not rethrown, including when no activity handles the action
            // or the list is null. Callers are therefore not told that the player did not open.
            Log.e("CameraHelper", "openYYCamera: ", e);
        }
    }
}
