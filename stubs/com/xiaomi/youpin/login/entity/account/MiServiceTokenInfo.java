// Stand-in for the shop app's login SDK's service-token record (not on Maven Central).
package com.xiaomi.youpin.login.entity.account;

public class MiServiceTokenInfo {
    public String sid;
    public String cUserId;
    public String serviceToken;
    public String ssecurity;
    public String domain;
    public long timeDiff;
}
