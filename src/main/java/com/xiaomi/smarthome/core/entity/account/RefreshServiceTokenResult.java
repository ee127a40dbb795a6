/*
 * Public-field holder for a refreshed session: user id, tokens, ssecurity and timeDiff.
 */
package com.xiaomi.smarthome.core.entity.account;

public class RefreshServiceTokenResult {
    public String userId;
    public String passToken;
    public String serviceToken;
    public String ssecurity;
    public long timeDiff;
}
