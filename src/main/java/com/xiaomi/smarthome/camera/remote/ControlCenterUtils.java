package com.xiaomi.smarthome.camera.remote;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The TV's control center (the smart panel that binds RemoteCameraService) is installed.
 */
public class ControlCenterUtils {
    public static final String CONTROL_CENTER_PACKAGE = "com.xiaomi.mitv.smartpanel";

    public static boolean isControlCenterExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CONTROL_CENTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
