/*
 * Chooses one of three account backends (the platform AccountManager, a local library manager or
 * the Miliao SDK manager) and routes every IAccountManagerInternal call to it through the delegate
 * field. getInstance creates one process-wide instance whose constructor probes the device once.
 * initAuthenticator then reads the persisted choice, defaulting to SYSTEM, and applyAuthenticator
 * sets the device-id policy before picking and caching the adapter. The effective choice is
 * written back to MiAccountManagerSettingsPersistent, so the next start resumes with it;
 * switchToSystem repeats the same path at runtime.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.channel.sdk.VersionManager;
import com.xiaomi.passport.utils.HashedDeviceIdUtil;

public class MiAccountManager implements IAccountManagerInternal {

    private final Context appContext;

    public enum AccountAuthenticator {
        LOCAL,
        SYSTEM,
        MILIAO
    }

    /**
     * The authenticator actually in use after fallbacks, which can differ from the one requested.
     */
    private AccountAuthenticator currentAuthenticator;

    /**
     * Target of all forwarded calls; it is set only in applyAccountAdapter, which already runs in
     * the constructor, so it is non-null once getInstance returns.
     */
    private IAccountManagerInternal delegate;
    /**
     * Adapters are created on first use and kept, so switching back to a backend reuses the same
     * instance.
     */
    private SystemAccountManagerAdapter systemAdapter;
    private LocalAccountManagerAdapter localAdapter;
    private MiliaoAccountManagerAdapter miliaoAdapter;

    /**
     * Both flags are computed once in the constructor and never refreshed, so later switches
     * decide from the device state at creation time.
     */
    private boolean xiaomiAccountPresent;
    private boolean miliaoVersion;

    private static volatile MiAccountManager instance;

    private MiAccountManager(Context context) {
        // getApplicationContext must return an Application here, or the cast on the next call
        // throws ClassCastException.
        appContext = context.getApplicationContext();
        // 若需使用 XMPassport API，须先初始化上下文
        XMPassportSettings.ensureApplicationContext((Application)appContext);
        // 标志 AccountManager 持有非空的 Application Context
        XMPassportSettings.setNonNullApplicationContextContract(true);
        // These probes must run before initAuthenticator, because applyAccountAdapter reads both
        // flags to decide fallbacks.
        xiaomiAccountPresent = hasXiaomiAccountType(context);
        miliaoVersion = isMiliaoVersion(context);
        initAuthenticator();
    }

    private void initAuthenticator() {
        MiAccountManagerSettingsPersistent miAccountManagerSettingsPersistent =
                MiAccountManagerSettingsPersistent.getInstance(appContext);

        AccountAuthenticator authenticator = miAccountManagerSettingsPersistent.getAccountAuthenticator();
        if (authenticator == null) {
            // 首次初始化时，可以默认使用系统的 AccountManager
            authenticator = AccountAuthenticator.SYSTEM;
        }
        applyAuthenticator(authenticator);
    }

    public void switchToSystem() {
        applyAuthenticator(AccountAuthenticator.SYSTEM);
    }

    private void applyAuthenticator(AccountAuthenticator authenticator) {
        // The policy follows the requested authenticator, not the effective one: a SYSTEM request
        // that falls back to LOCAL still gets RUNTIME_DEVICE_ID_ONLY.
        applyDeviceIdPolicy(authenticator);
        applyAccountAdapter(authenticator);
    }

    private void applyDeviceIdPolicy(AccountAuthenticator authenticator) {
        switch (authenticator) {
            case SYSTEM:
                // 系统服务版本只使用运行时 DeviceID
                HashedDeviceIdUtil.GlobalConfig.getInstance().setPolicy(HashedDeviceIdUtil.DeviceIdPolicy.RUNTIME_DEVICE_ID_ONLY);
                break;
            case MILIAO:
            case LOCAL:
                // 依次尝试缓存、运行时、伪 DeviceID
                HashedDeviceIdUtil.GlobalConfig.getInstance().setPolicy(
                        HashedDeviceIdUtil.DeviceIdPolicy.CACHED_THEN_RUNTIME_THEN_PSEUDO
                );
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void applyAccountAdapter(AccountAuthenticator authenticator) {
        switch (authenticator) {
            // Example: requesting SYSTEM on a device without the matching platform authenticator
            // gives LOCAL, and requesting MILIAO when isMiliaoVersion was false also gives LOCAL;
            // a LOCAL request is always kept.
            case SYSTEM:
                // 系统服务版本要匹配了系统可用的前提下才可用
                if (xiaomiAccountPresent) {
                    currentAuthenticator = AccountAuthenticator.SYSTEM;
                } else {
                    currentAuthenticator = AccountAuthenticator.LOCAL;
                }
                break;
            case MILIAO:
                if (miliaoVersion) {
                    currentAuthenticator = AccountAuthenticator.MILIAO;
                } else {
                    currentAuthenticator = AccountAuthenticator.LOCAL;
                }
                break;
            case LOCAL:
                currentAuthenticator = AccountAuthenticator.LOCAL;
                break;
            default:
                throw new IllegalArgumentException();
        }
        switch (currentAuthenticator) {
            case SYSTEM:
                if (systemAdapter == null) {
                    systemAdapter = new SystemAccountManagerAdapter(appContext);
                }
                delegate = systemAdapter;
                break;
            case MILIAO:
                if (miliaoAdapter == null) {
                    miliaoAdapter = new MiliaoAccountManagerAdapter(appContext);
                }
                delegate = miliaoAdapter;
                break;
            case LOCAL:
                if (localAdapter == null) {
                    localAdapter = new LocalAccountManagerAdapter(appContext);
                }
                delegate = localAdapter;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Persisting the effective value makes a fallback stick: after one LOCAL fallback, the
        // next start reads LOCAL and no longer tries SYSTEM unless switchToSystem is called.
        MiAccountManagerSettingsPersistent.getInstance(appContext).setAccountAuthenticator(currentAuthenticator);
    }

    private boolean hasXiaomiAccountType(Context context) {
        // Stops at the first registered authenticator whose type matches and whose package is not
        // the excluded one; an empty array or no match gives false.
        AuthenticatorDescription[] authenticators = AccountManager.get(context).getAuthenticatorTypes();
        for (AuthenticatorDescription authenticator : authenticators) {
            if (TextUtils.equals("com.xiaomi", authenticator.type) &&
                    !TextUtils.equals("com.miui.miuilite", authenticator.packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMiliaoVersion(Context context) {
        // True only when the SDK check returns exactly 100; any other value makes MILIAO requests
        // fall back to LOCAL.
        return VersionManager.checkMiliaoVersion(context) == 100;
    }

    /**
     * Double-checked locking on the volatile field: only the first caller's context is used, and
     * later calls ignore theirs apart from the null check.
     */
    public static MiAccountManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            synchronized (MiAccountManager.class) {
                if (instance == null) {
                    instance = new MiAccountManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Account[] getAccountsByType(String type) {
        // Like the other overrides, this goes to whatever adapter delegate holds at call time, so
        // switchToSystem changes the backend for later calls.
        return delegate.getAccountsByType(type);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        delegate.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                     Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return delegate.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return delegate.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }

    public Account getXiaomiAccount() {
        // Gives the first account the active backend reports for that type, or null when it
        // reports none; with several accounts, the backend's order decides which one.
        Account[] xiaomiAccounts = delegate.getAccountsByType("com.xiaomi");
        if (xiaomiAccounts.length > 0) {
            return xiaomiAccounts[0];
        }
        return null;
    }

    // MiliaoVersion == false 时才需要实现
    @Override
    public String getPassword(Account account) {
        // With MILIAO effective, this and the four methods below end in
        // UnsupportedOperationException from MiliaoAccountManagerAdapter.
        return delegate.getPassword(account);
    }

    // MiliaoVersion == false 时才需要实现
    @Override
    public String getUserData(Account account, String key) {
        return delegate.getUserData(account, key);
    }

    // MiliaoVersion == false 时才需要实现
    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return delegate.addAccountExplicitly(account, password, userdata);
    }

    // MiliaoVersion == false 时才需要实现
    @Override
    public void setPassword(Account account, String password) {
        delegate.setPassword(account, password);
    }

    // MiliaoVersion == false 时才需要实现
    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        delegate.setAuthToken(account, authTokenType, authToken);
    }
}
