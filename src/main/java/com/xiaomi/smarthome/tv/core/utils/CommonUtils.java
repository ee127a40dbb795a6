package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xiaomi.smarthome.core.SmartHomeClient;

import java.util.Locale;

public class CommonUtils {
    /** Builds without third-party login sign in with the TV's system Xiaomi account. */
    public static boolean isLoginBySystemAccount() {
        return !SmartHomeClient.getThirdLogin();
    }

    /** Whether a camera can be asked for by voice in a small window: the TV has picture-in-picture. */
    public static boolean isVoiceControlSupportPip(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** OLED panels carry the word in their model name; the camera windows guard them against burn-in. */
    public static boolean isOledTv(Context context) {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).contains("OLED");
    }
}
