// Stand-in for the shop app's login SDK's account checks (not on Maven Central).
package com.xiaomi.youpin.login.entity.account;

public class AccountUtil {
    /** A token is usable when it names its sid and carries a token and its security key. */
    public static boolean validateMiServiceTokenInfo(MiServiceTokenInfo info) {
        return info != null && notEmpty(info.sid) && notEmpty(info.serviceToken) && notEmpty(info.ssecurity);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
