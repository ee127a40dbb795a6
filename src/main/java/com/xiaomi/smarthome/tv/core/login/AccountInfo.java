package com.xiaomi.smarthome.tv.core.login;

/**
 * What a sign-in hands back: the user and the "xiaomiio" service token with its security key.
 */
public class AccountInfo {
    public String userId;
    public String cUserId;
    public String serviceToken;
    public String security;
    public String passToken;

    @Override
    public String toString() {
        return "AccountInfo{userId=" + userId + "}";
    }
}
