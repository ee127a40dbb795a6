package com.xiaomi.smarthome.tv.utils;

import com.xiaomi.smarthome.tv.core.helper.IotHelper;

/**
 * The home screen's loads: each fresh load of the account's data is announced by local broadcast.
 */
public class RefreshHelper {
    private static final RefreshHelper sInstance = new RefreshHelper();

    public static RefreshHelper getInstance() {
        return sInstance;
    }

    public void refreshAllData() {
        IotHelper.refreshAllData(true, true, null);
    }
}
