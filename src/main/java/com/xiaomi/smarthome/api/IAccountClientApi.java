/*
 * Declares the account operations a client can call: reading, setting and clearing the login
 * account, its service tokens, identifiers and pass token, and checking login and system-account
 * state.
 */
package com.xiaomi.smarthome.api;

import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.List;

public interface IAccountClientApi {

    void clearAllAccount();

    void clearAllMiServiceTokenInSystem();

    void clearMiAccount();

    /**
     * Clears the token named by one string, while clearAllMiServiceTokenInSystem clears them all.
     */
    void clearMiServiceTokenInSystem(String str);

    List<MiServiceTokenInfo> getAllMiServiceToken();

    LoginMiAccount getMiAccount();

    String getMiId();

    String getMiPassToken();

    MiServiceTokenInfo getMiServiceToken(String str);

    boolean isLoggedIn();

    boolean isMiSystemAccount();

    void setMiAccount(LoginMiAccount loginMiAccount);
}
