package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.smarthome.core.SmartHomeClient;

public class CommonUtils {
    /** Builds without third-party login sign in with the TV's system Xiaomi account. */
    public static boolean isLoginBySystemAccount() {
        return !SmartHomeClient.getThirdLogin();
    }

    /** Whether a camera can be asked for by voice in a small window: the TV has picture-in-picture. */
    public static boolean isVoiceControlSupportPip(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}
