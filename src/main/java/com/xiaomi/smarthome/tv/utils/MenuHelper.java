package com.xiaomi.smarthome.tv.utils;

/**
 * Whether the home's menu holder (the Menu-key hint beside the grid) is shown.
 */
public class MenuHelper {
    private static volatile boolean sShow = true;

    public static void setMenuHolderVisible(boolean visible) {
        sShow = visible;
    }
}
