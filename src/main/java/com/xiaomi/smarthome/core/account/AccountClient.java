/*
 * Implements the account API on top of the AccountClientManager singleton. Read methods look up
 * the stored LoginMiAccount and fall back to an empty list, empty string, null or false when no
 * account is held. Methods that change credentials first update and save the manager's account.
 * They then mark network API singletons as uninitialized and clear the user-agent cache.
 */
package com.xiaomi.smarthome.core.account;

import android.text.TextUtils;

import com.xiaomi.smarthome.api.IAccountClientApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.UserAgentUtil;
import com.xiaomi.smarthome.core.network.api.RouterApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeOAuthHttpsApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeRc4Api;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.ErrorCode;
import com.xiaomi.youpin.login.entity.account.AccountUtil;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountClient implements IAccountClientApi {
    /**
     * Captured once per instance; setMiServiceTokenTmp instead calls
     * AccountClientManager.getInstance() directly.
     */
    private AccountClientManager mAccountManager = AccountClientManager.getInstance();

    @Override
    public void clearAllAccount() {
        mAccountManager.clearAllAccount();
    }

    @Override
    public void clearMiAccount() {
        // Beyond clearing accounts, resets only the RC4 API flag and the user-agent cache; the
        // OAuth and router APIs and the device manager are left as they are, unlike in
        // setMiAccount.
        mAccountManager.clearAllAccount();
        SmartHomeRc4Api.getInstance().setInitialized(false);
        UserAgentUtil.clear();
    }

    @Override
    public void clearMiServiceTokenInSystem(String sid) {

    }

    @Override
    public void clearAllMiServiceTokenInSystem() {

    }

    @Override
    public List<MiServiceTokenInfo> getAllMiServiceToken() {
        // Starts as an empty list, so with no account the caller gets an empty list instead of
        // null.
        List<MiServiceTokenInfo> list = new ArrayList<>();
        LoginMiAccount miAcccount = mAccountManager.getMiAccount();
        if (null != miAcccount) {
            list = miAcccount.getAllServiceToken();
        }
        return list;
    }

    @Override
    public LoginMiAccount getMiAccount() {
        return mAccountManager.getMiAccount();
    }

    @Override
    public String getMiId() {
        return mAccountManager.getMiId();
    }

    @Override
    public String getMiPassToken() {
        LoginMiAccount miAccount = mAccountManager.getMiAccount();
        if (null != miAccount) {
            return miAccount.getPassToken();
        }
        // With no account, this returns an empty string, not null.
        return "";
    }

    @Override
    public MiServiceTokenInfo getMiServiceToken(String sid) {
        // A null or empty sid returns null without consulting the account.
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        LoginMiAccount miAccount = mAccountManager.getMiAccount();
        if (null != miAccount) {
            return miAccount.getServiceToken(sid);
        }
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return mAccountManager.isLoggedIn();
    }

    @Override
    public boolean isMiSystemAccount() {
        LoginMiAccount miAccount = mAccountManager.getMiAccount();
        if (null != miAccount) {
            return miAccount.isSystemAccount();
        }
        return false;
    }

    @Override
    public void setMiAccount(LoginMiAccount miAccount) {
        // Clears all stored accounts before setting the new one, then saves. Only after that does
        // it reset the RC4, OAuth and router API flags, clear the user-agent cache and clear the
        // device manager.
        mAccountManager.clearAllAccount();
        mAccountManager.setMiAccount(miAccount);
        mAccountManager.saveAccount();
        SmartHomeRc4Api.getInstance().setInitialized(false);
        SmartHomeOAuthHttpsApi.getInstance().setInitialized(false);
        RouterApi.getInstance().setInitialized(false);
        UserAgentUtil.clear();
        SmartHomeClient.getDeviceManager().clear();
    }

    public void setMiServiceTokenTmp(MiServiceTokenInfo serviceTokenInfo, AsyncCallback<Void, com.xiaomi.smarthome.frame.Error> callback) {
        // An invalid token stores nothing and reports ErrorCode.INVALID with an empty message;
        // with a null callback, the failure is silent.
        if (!AccountUtil.validateMiServiceTokenInfo(serviceTokenInfo)) {
            if (callback != null) {
                callback.sendFailureMessage(new com.xiaomi.smarthome.frame.Error(ErrorCode.INVALID.getCode(), ""));
            }
        } else {
            // The token fields are written into the current account and persisted immediately by
            // the following save.
            AccountClientManager.getInstance().setMiServiceToken(serviceTokenInfo.sid, serviceTokenInfo.serviceToken, serviceTokenInfo.ssecurity, serviceTokenInfo.domain, serviceTokenInfo.timeDiff);
            AccountClientManager.getInstance().saveAccount();
            // Only the "xiaomiio" sid, matched case-insensitively, resets the RC4 API and the
            // user-agent cache; tokens for other sids leave both untouched.
            if(serviceTokenInfo.sid.equalsIgnoreCase("xiaomiio")) {
                SmartHomeRc4Api.getInstance().setInitialized(false);
                UserAgentUtil.clear();
            }
            if (callback != null) {
                // Success carries no payload.
                callback.sendSuccessMessage(null);
            }
        }

    }
}
