/*
 * Binds the application to XMPassportSettings and then downloads the app config; any Exception
 * from the download is logged and dropped rather than propagated to the caller's thread.
 */
package com.xiaomi.passport.task;

import android.app.Application;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.utils.AccountHelper;

public class DownLoadAppConfigRunnable implements Runnable {

    private final Application application;

    public DownLoadAppConfigRunnable(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        XMPassportSettings.ensureApplicationContext(application);
        try {
            AccountHelper.downloadAppConfig();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "failed to get app config", e);
        }
    }
}
