// Stand-in for the TUTK SDK's global init: counts the users of the IOTC/AV layer.
package com.tutk.IOTC;

public class TutkCamera {
    private static int users;

    public static synchronized int init() {
        return ++users;
    }

    public static synchronized int uninit() {
        if (users > 0) users--;
        return users;
    }
}
