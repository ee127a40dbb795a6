package com.xiaomi.smarthome.core.login;

public class LoginConstant {
    public static final String SID_XIAOMI_IO = "xiaomiio";

    /**
     * The cookie domain a service token is valid for; unknown services get null.
     */
    public static String getDomainBySid(String sid) {
        if (SID_XIAOMI_IO.equals(sid)) {
            return ".io.mi.com";
        }
        return null;
    }
}
