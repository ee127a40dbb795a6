package com.xiaomi.smarthome.tv.core.utils;

import com.xiaomi.smarthome.core.SmartHomeClient;

public class CommonUtils {
    /** Builds without third-party login sign in with the TV's system Xiaomi account. */
    public static boolean isLoginBySystemAccount() {
        return !SmartHomeClient.getThirdLogin();
    }
}
