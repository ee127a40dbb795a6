package com.xiaomi.passport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.uicontroller.MiPassportUIController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the passport tests. */
final class PassportTestSupport {
    private PassportTestSupport() {
    }

    /** A fresh process: the singletons drop the previous test's Application. */
    static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{MiAccountManager.class, com.xiaomi.accounts.AccountManager.class,
                MiPassportUIController.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            synchronized (c) { // after a manager that the app's start is making
                f.set(null, null);
            }
        }
        ShadowLog.clear();
    }

    /** The Android host binds MiPassportUIControllerService for the app. */
    static void hostBindsLoginService() {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), MiPassportUIControllerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(MiPassportUIControllerService.class).create().get().onBind(null));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last code the sign-in stand-in sent (its log line "... code for X: 123456"). */
    static String lastCode(String kind) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PassportStandIn");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.startsWith(kind)) {
                return msg.substring(msg.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }
}
