package com.lanvirel.service.connection.wifi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Wi-Fi networks a connection screen has joined, by BSSID, with the password used, so that the
 * next connection offers it again.
 */
public class WifiRecordDao {

    public static class WifiRecord {
        public String bssid;
        public String ssid;
        public String capabilities;
        public String password;
        public boolean saved;
        public int networkId;
    }

    private final Map<String, WifiRecord> mRecords = new LinkedHashMap<>();

    public synchronized WifiRecord findByBssid(String bssid) {
        return mRecords.get(bssid);
    }

    /** A record replaces the one of the same BSSID. */
    public synchronized void save(WifiRecord record) {
        mRecords.put(record.bssid, record);
    }
}
