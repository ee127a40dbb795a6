package com.xiaomi.smarthome;

/**
 * How device cards are laid out: this build is the TV app, driven by the remote's keys.
 */
public class CardConfig {
    public static boolean isMitvMode() {
        return true;
    }
}
