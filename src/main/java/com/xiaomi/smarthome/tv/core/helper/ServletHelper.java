/*
 * Starts and stops the local host server that the SDK helper launches after a successful open. The
 * instance is kept in a static field so stop can reach it.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.content.Context;

import com.xiaomi.server.Config;
import com.xiaomi.server.MiotLocalHost;

public class ServletHelper {

    static MiotLocalHost localServer = null;
    public static void startLocalServer(Context context) {
        try {
            Config localServerConfig = new Config();
            localServerConfig.setFilePort(38098);
            localServerConfig.setServerPort(38099);
            localServer = new MiotLocalHost(context, localServerConfig);
            localServer.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * If start was never called, localServer is null and the resulting exception is caught and
     * logged like any other.
     */
    public static void stopLocalServer() {
        try {
            localServer.stop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
