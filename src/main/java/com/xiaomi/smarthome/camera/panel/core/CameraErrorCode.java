/*
 * Turns connection error codes into user-facing strings from the app's resources, with a
 * model-dependent message for the sleep code.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.text.TextUtils;

import app.sylanor.AVConfig;

import com.xiaomi.smarthome.camera_ctrl.R;

public class CameraErrorCode {
    public static final int ERROR_AEC_AUTH_FAILED = 3;
    public static final int ERROR_CODE_PROPERTY_ERROR = -2;
    public static final int ERROR_CONNECT_ERROR = -9999;
    public static final int ERROR_CONNECT_TIMEOUT = 8;
    public static final int ERROR_COOD_SLEEP = 12;
    public static final int ERROR_DEVICE_OFFLINE = 1;
    public static final int ERROR_DROP_FRAME = 7;
    public static final int ERROR_GET_POWER_PROPERTY_FAILED = 2;
    public static final int ERROR_MAX_CONNECT_NUM = 10;
    public static final int ERROR_NO_POPUP_PERMISSION = 9;
    public static final int ERROR_PLAY_FAILED = 6;
    public static final int ERROR_POWER_OFFLINE = -1;
    public static final int ERROR_SET_QUALITY_FAILED = 4;
    public static final int ERROR_UPDATE_PASSWORD_FAILED = 5;
    public static final int ERROR_WAKE_UP_FAILED = 11;

    /**
     * Only codes 1, 10 and 12 get specific text. Every other value, for example 8 or -9999, falls
     * through to the generic connect-error string.
     */
    public static String getErrorMsgFromCode(int errorCode, String model) {
        if (errorCode == ERROR_DEVICE_OFFLINE) {
            return AVConfig.getContext().getString(R.string.pcs_device_offline);
        }
        if (errorCode == ERROR_MAX_CONNECT_NUM) {
            return AVConfig.getContext().getString(R.string.pcs_max_client_exceed);
        }
        // Reached only after 1 and 10 have been ruled out, so only 12 goes on to the power-off
        // tip.
        if (errorCode != ERROR_COOD_SLEEP) {
            return AVConfig.getContext().getString(R.string.pcs_connect_error);
        }
        return getCameraPowerOffTips(model);
    }

    public static String getCameraPowerOffTips(String model) {
        // The model matched here gets the alternate power-off string. Any other model, including
        // null, gets the default one.
        if (TextUtils.equals(model, "chuangmi.camera.ipc021")) {
            return AVConfig.getContext().getString(R.string.pcs_camera_power_off2);
        }
        return AVConfig.getContext().getString(R.string.pcs_camera_power_off);
    }
}
