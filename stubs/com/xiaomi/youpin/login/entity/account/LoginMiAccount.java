// Stand-in for the shop app's login SDK's signed-in account (not on Maven Central).
package com.xiaomi.youpin.login.entity.account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginMiAccount {
    private String mUserId;
    private String mPassToken;
    private boolean mSystemAccount;
    private final Map<String, MiServiceTokenInfo> mTokens = new LinkedHashMap<>();

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getPassToken() {
        return mPassToken;
    }

    public void setPassToken(String passToken) {
        mPassToken = passToken;
    }

    public boolean isSystemAccount() {
        return mSystemAccount;
    }

    public void setSystemAccount(boolean systemAccount) {
        mSystemAccount = systemAccount;
    }

    /** Keeps one token per sid; a later one replaces the earlier. */
    public void setServiceToken(MiServiceTokenInfo info) {
        if (info != null && info.sid != null) {
            mTokens.put(info.sid, info);
        }
    }

    public MiServiceTokenInfo getServiceToken(String sid) {
        return sid == null ? null : mTokens.get(sid);
    }

    public List<MiServiceTokenInfo> getAllServiceToken() {
        return new ArrayList<>(mTokens.values());
    }
}
