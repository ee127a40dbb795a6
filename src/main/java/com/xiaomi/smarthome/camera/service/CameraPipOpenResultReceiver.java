package com.xiaomi.smarthome.camera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the PiP service's local broadcast ACTION with the extra "result": whether the window opened.
 */
public class CameraPipOpenResultReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.smarthome.camera.pip";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
