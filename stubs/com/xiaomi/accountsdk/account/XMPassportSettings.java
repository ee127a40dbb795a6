// Stand-in for the account SDK's XMPassportSettings: the process-wide Application context.
package com.xiaomi.accountsdk.account;

import android.app.Application;
import android.content.Context;

public class XMPassportSettings {
    private static volatile Application application;
    private static boolean nonNullContract;

    public static void ensureApplicationContext(Application app) {
        if (application == null) {
            application = app;
        }
    }

    public static Context getApplicationContext() {
        if (application == null && nonNullContract) {
            throw new IllegalStateException("application context not set");
        }
        return application;
    }

    public static void setNonNullApplicationContextContract(boolean nonNull) {
        nonNullContract = nonNull;
    }
}
