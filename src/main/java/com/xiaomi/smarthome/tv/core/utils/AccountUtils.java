package com.xiaomi.smarthome.tv.core.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.xiaomi.smarthome.config.TvCheckCloudConfigManager;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.core.CoreApi;

/**
 * The TV's system Xiaomi account, through the platform AccountManager.
 */
public class AccountUtils {
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    public static Account getXiaomiAccount() {
        Account[] accounts = AccountManager.get(CoreApi.getAppContext()).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean isLogin() {
        return getXiaomiAccount() != null;
    }

    /**
     * Cloud use is authorised when the cloud config asks for no check, or once the user agreed
     * in the TV account's cloud dialog (MainActivity keeps that time as cloud_agree_time).
     */
    public static boolean checkMiTVCloudStatus() {
        if (!TvCheckCloudConfigManager.getInstance().isCheckTvCloud()) {
            return true;
        }
        return SharePrefsManager.getSettingLong(CoreApi.getAppContext(), "key_common_info", "cloud_agree_time", 0) > 0;
    }
}
