package com.xiaomi.smarthome.tv.utils;

import com.xiaomi.smarthome.tv.core.network.NetworkHelper;

public class BusinessUtil {
    private static volatile long sTimediff;
    private static volatile boolean sFetching;

    /** Server time less local time in ms. The first call fetches it off the caller's thread; 0 until it is known. */
    public static long getTimediff() {
        if (!sFetching) {
            sFetching = true;
            new Thread(() -> sTimediff = NetworkHelper.getServerTimeOffset()).start();
        }
        return sTimediff;
    }
}
