/*
 * Stores MiAccountManager's authenticator choice as its enum constant name under one key in the
 * preferences named "mi_account_manager_settings", and reads it back into the enum. Each
 * getInstance call builds a new wrapper over that same name, so what one instance writes the next
 * one reads.
 */
package com.xiaomi.passport.accountmanager;

import android.content.Context;

import com.xiaomi.passport.utils.SharedPreferencesUtil;

/** Keeps MiAccountManager's effective backend across starts. */
public class MiAccountManagerSettingsPersistent {
    private final SharedPreferencesUtil prefs;

    private MiAccountManagerSettingsPersistent(Context context) {
        prefs = new SharedPreferencesUtil(context, "mi_account_manager_settings");
    }

    /**
     * Returns a new object on every call, not a shared one. Every instance uses the same
     * preferences name and key, so it does not matter which one a caller holds.
     */
    public static MiAccountManagerSettingsPersistent getInstance(Context context) {
        return new MiAccountManagerSettingsPersistent(context);
    }

    /** Null when none was stored. */
    public MiAccountManager.AccountAuthenticator getAccountAuthenticator() {
        String name = prefs.getString("account_authenticator");
        // valueOf throws IllegalArgumentException when the stored text matches no constant.
        return name == null ? null : MiAccountManager.AccountAuthenticator.valueOf(name);
    }

    public void setAccountAuthenticator(MiAccountManager.AccountAuthenticator authenticator) {
        // The value is stored by name() so that valueOf can turn it back into the constant. A null
        // authenticator throws a NullPointerException here.
        prefs.putString("account_authenticator", authenticator.name());
    }
}
