package com.xiaomi.smarthome.tv.core.utils;

public class TimeUtils {
    /** The distance between two times in the same unit (seconds for push times), never negative. */
    public static long getDistanceTime(long time1, long time2) {
        return Math.abs(time1 - time2);
    }
}
