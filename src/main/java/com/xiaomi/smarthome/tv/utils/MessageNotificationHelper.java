package com.xiaomi.smarthome.tv.utils;

import com.xiaomi.smarthome.tv.core.utils.SPUtil;

public class MessageNotificationHelper {
    private static final String KEY_MESSAGE_NOTIFICATION = "message_notification";

    /** Whether push messages are shown on screen; on unless turned off. */
    public static boolean getMessageNotificationSetting() {
        return SPUtil.getInstance().getInt(KEY_MESSAGE_NOTIFICATION, 1) != 0;
    }
}
