package com.xiaomi.smarthome.tv.core.bean;

/**
 * A signed-in account's token for one service (sid): the token, its security key for the RC4
 * requests, the cookie domain and the server's clock offset.
 */
public class ExtendedServiceToken {
    public String userId;
    public String serviceId;
    public String serviceToken;
    public String securityKey;
    public String domain;
    public long timeDiff;

    public ExtendedServiceToken() {
    }

    public ExtendedServiceToken(String serviceId, String serviceToken, String securityKey, String domain) {
        this.serviceId = serviceId;
        this.serviceToken = serviceToken;
        this.securityKey = securityKey;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "ExtendedServiceToken{userId=" + userId + ", serviceId=" + serviceId + ", domain=" + domain
                + ", timeDiff=" + timeDiff + "}";
    }
}
