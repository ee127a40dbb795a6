// Stand-in for the device SDK's local storage: hands out the Wi-Fi record store of this process.
package com.lanvirel.service.common.storage;

import com.lanvirel.service.connection.wifi.WifiRecordDao;

public class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();
    private final WifiRecordDao mWifiRecordDao = new WifiRecordDao();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public WifiRecordDao getWifiRecordDao() {
        return mWifiRecordDao;
    }
}
