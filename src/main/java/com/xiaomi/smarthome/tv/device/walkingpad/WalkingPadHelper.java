package com.xiaomi.smarthome.tv.device.walkingpad;

import android.text.TextUtils;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.WalkingpadLiveService;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.utils.SPUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pad chosen for the small step window (one did, kept under the same key as the older
 * WalkingPadOp's window) and the last step count read per pad.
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

    /**
     * A changed count of the chosen pad brings up its step window.
     */
    public static void putLastStp(int step, AbstractDevice device) {
        Integer last = sLastSteps.put(device.getDeviceId(), step);
        if (last != null && last != step && isFloatWindowEnableShow(device.getDeviceId())) {
            WalkingpadLiveService.startService(CoreApi.getAppContext(), step);
        }
    }

    public static void closeWalkingPadFloatWindow() {
        WalkingpadLiveService.stopService(CoreApi.getAppContext());
    }
}
