/*
 * Helpers for joining a Wi-Fi network from a scan result. They classify security from a scan's
 * capabilities string or from a saved configuration, and they compare and quote SSIDs. They also
 * map security types and signal levels to string and drawable resources, and fill a
 * WifiConfiguration with the password for the detected security type. The security constants also
 * index SECURITY_TEXTS, so their values and that array's order must stay in step.
 */
package com.lanvirel.service.connection.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lanvirel.service.R;

/** Wi-Fi names, security types (0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP) and signal levels. */
public class WifiUtil {

    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    /**
     * Indexed by the SECURITY_ constants, 0 to 3, in this order.
     */
    private static final int[] SECURITY_TEXTS = {R.string.wifi_security_none, R.string.wifi_security_wep,
            R.string.wifi_security_psk, R.string.wifi_security_eap};
    private static final int[] SIGNAL_ICONS = {R.drawable.wifi_signal_1, R.drawable.wifi_signal_2,
            R.drawable.wifi_signal_3, R.drawable.wifi_signal_4};

    private static String unquote(String ssid) {
        // Strips only one pair of surrounding quotes; a lone quote character is returned
        // unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** WifiInfo.getSSID gives the name in quotes; a scan result gives it bare. */
    public static boolean isSameSsid(String wifiInfoSsid, String ssid) {
        // A null ssid never matches; a null wifiInfoSsid stays null after unquote and so does not
        // equal a non-null ssid.
        return ssid != null && ssid.equals(unquote(wifiInfoSsid));
    }

    public static String quoteSsid(String ssid) {
        return "\"" + ssid + "\"";
    }

    public static int getScanResultSecurity(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // The checks run in the order WEP, PSK, EAP, so capabilities naming both PSK and EAP count
        // as PSK; null capabilities count as open.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public static int getConfigSecurity(WifiConfiguration config) {
        // A saved config with WPA_PSK set counts as PSK even if EAP bits are also set; WEP is
        // inferred only from a key in slot 0.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
    }

    public static CharSequence getSecurityText(Context context, ScanResult result) {
        return context.getString(SECURITY_TEXTS[getScanResultSecurity(result)]);
    }

    public static int calculateSignalLevel(int rssi, int levels) {
        return WifiManager.calculateSignalLevel(rssi, levels);
    }

    /** level is out of 100, as the screen asks for it. */
    public static int getSignalIcon(int level) {
        // The level is clamped to 0..99, then scaled to the four icons: 0-24, 25-49, 50-74 and 75
        // up; for example, 60 gives 60*4/100 = 2, the third icon.
        return SIGNAL_ICONS[Math.max(0, Math.min(level, 99)) * SIGNAL_ICONS.length / 100];
    }

    public static void fillConfiguration(WifiConfiguration config, ScanResult result, String password) {
        config.SSID = quoteSsid(result.SSID);
        switch (getScanResultSecurity(result)) {
            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // WEP and PSK keys are wrapped in quotes, which the platform reads as an ASCII
                // passphrase rather than hex.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case SECURITY_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = "\"" + password + "\"";
                break;
            case SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.enterpriseConfig.setPassword(password);
                break;
            default:
                // Open network: no key management is set, and the password is not used.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
    }
}
