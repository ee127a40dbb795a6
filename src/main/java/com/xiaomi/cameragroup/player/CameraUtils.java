/*
 * Opens and closes a small picture-in-picture camera window for a device, both under the
 * "camera_voice" tag.
 */
package com.xiaomi.cameragroup.player;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Surface;

import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;

public class CameraUtils {

    private static final String TAG = "CameraUtils";

    /**
     * Looks the device up again by id in the device manager and returns silently for a null
     * device, an unknown id or an empty did. Any exception from opening the window is printed, not
     * thrown.
     */
    public static void openMiniCamera(Context context, Device device, Surface suface, Messenger replyTo) {
        if (device == null) {
            return;
        }
        Device curdevice = SmartHomeClient.getDeviceManager().getDeviceByDid(device.getDid());
        if (curdevice == null)
            return;
        try {
            if (!TextUtils.isEmpty(curdevice.did)) {
                YiCameraAppUtil.getInstance().startPipWindow(DeviceStatUtil.newDeviceStat(curdevice), "", 1, "camera_voice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes using the same tag that openMiniCamera opens with.
     */
    public static void closeMiniCamera(Context context, Device device, Surface suface, Messenger replyTo) {
        CameraPipWindowManager.getInstance().closeCameraPip("camera_voice");
    }
}
