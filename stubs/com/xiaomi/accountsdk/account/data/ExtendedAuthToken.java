// Stand-in for the account SDK's ExtendedAuthToken: an auth token and its security key as "token,security".
package com.xiaomi.accountsdk.account.data;

import android.text.TextUtils;

public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken create(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /** Null unless the text holds exactly two non-empty parts. */
    public static ExtendedAuthToken parse(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        String[] parts = plain.split(",");
        if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    public String toAuthToken() {
        return authToken + "," + security;
    }
}
