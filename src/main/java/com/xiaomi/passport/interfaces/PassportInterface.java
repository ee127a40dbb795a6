package com.xiaomi.passport.interfaces;

import android.accounts.Account;
import android.content.Intent;

/**
 * Account operations a Passport implementation exposes. This interface gives no meaning to the int
 * returned by getStatus or to the feature code taken by isSupported, so callers must use the
 * values the implementation defines.
 */
public interface PassportInterface {

    /**
     * Set active account.
     *
     * @param account account that will be set active.
     */
    void setActiveAccount(Account account);

    /**
     * @return whether an account is logged in.
     */
    boolean isLoggedIn();

    /**
     * @return the version code of this Passport.
     */
    int getVersion();

    /**
     * Removes specified account.
     *
     * @param account Account to remove.
     */
    void removeAccount(Account account);

    /**
     * @return platform specific status
     */
    int getStatus();

    /**
     * Updates given account.
     */
    void updateAccount(Account account);

    /**
     * Gets the intent that can be used to let users login.
     *
     * @return The intent.
     */
    Intent getLoginIntent();

    /**
     * Gets the intent that can be used to let users manage the account.
     *
     * @return The intent to start the settings.
     */
    Intent getSettingsIntent();

    /**
     * Check if desired feature is supported on current device.
     *
     * @return whether feature is supported.
     */
    boolean isSupported(int feature);
}
