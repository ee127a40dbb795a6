package com.xiaomi.smarthome.tv.core.helper;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;

/**
 * The TV's view of the account's cloud data: set up by App, cleared on logout.
 */
public class IotHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Forgets the signed-in account held by the core client. */
    public static void delAccount() {
        SmartHomeClient.getAccountClient().clearMiAccount();
    }

    /** Drops the account's loaded devices. */
    public static void clearAllData() {
        SmartHomeClient.getDeviceManager().clear();
    }
}
