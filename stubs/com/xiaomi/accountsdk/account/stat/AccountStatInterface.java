// Stand-in for the account SDK's page and event statistics: records nothing.
package com.xiaomi.accountsdk.account.stat;

import android.app.Activity;

public class AccountStatInterface {
    private static final AccountStatInterface INSTANCE = new AccountStatInterface();

    public static AccountStatInterface getInstance() {
        return INSTANCE;
    }

    public void onPageStart(Activity activity, String page) {
    }

    public void onPageEnd() {
    }

    public void onEvent(String event, String key) {
    }
}
