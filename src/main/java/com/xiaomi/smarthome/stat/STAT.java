package com.xiaomi.smarthome.stat;

/**
 * The app's statistics events, by area.
 */
public class STAT {
    public static final StatMijiaTv mjtv = new StatMijiaTv() {
    };
    public static final StatCamera camera = new StatCamera() {
    };
}
