package com.xiaomi.passport.interfaces;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.PassportCheckFindDeviceResult;

/** The find-device app's part in a login, where a host app provides one. */
public interface PassportFindDeviceInterface {
    PassportCheckFindDeviceResult checkFindDeviceStatus(Context context);

    void onLoginSuccess(Activity activity, boolean reLogin);

    void updateFindDeviceStatus(Activity activity, boolean open);
}
