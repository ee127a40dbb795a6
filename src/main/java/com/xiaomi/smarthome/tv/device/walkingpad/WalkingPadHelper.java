package com.xiaomi.smarthome.tv.device.walkingpad;

import android.text.TextUtils;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.utils.SPUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pad chosen for the small step window (one did, kept under the same key as the window's
 * WalkingPadOp) and the last step count read per pad.
 */
public class WalkingPadHelper {
    static final String WALKING_PAD_DID = "walking.pad.did";
    static final Map<String, Integer> sLastSteps = new ConcurrentHashMap<>();

    public static boolean isFloatWindowEnableShow(String did) {
        return !TextUtils.isEmpty(did) && did.equals(SPUtil.getInstance().getString(WALKING_PAD_DID));
    }

    public static void setFloatWindowEnableShow(String did) {
        SPUtil.getInstance().putString(WALKING_PAD_DID, did);
    }

    public static void setFloatWindowDisableShow(String did) {
        if (isFloatWindowEnableShow(did)) {
            SPUtil.getInstance().putString(WALKING_PAD_DID, "");
        }
    }

    public static void putLastStp(int step, AbstractDevice device) {
        sLastSteps.put(device.getDeviceId(), step);
    }

    public static Integer getLastStp(String did) {
        return sLastSteps.get(did);
    }
}
