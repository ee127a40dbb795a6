package com.xiaomi.smarthome.tv.device.walkingpad;

/**
 * The walking-pad overlay as the launcher starts it; the overlay itself is
 * {@link com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp}.
 */
public class WalkingPadOp {

    /** Starts the overlay for the pad chosen earlier; the argument is not used. */
    public static void initWalkingPad(Object unused) {
        com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp.initWalkingPad();
    }
}
