/*
 * Base activity for the app's screens. onCreate hides the support action bar, subscribes to the
 * account login state and, if the subclass supplies a filter, registers a broadcast receiver.
 * onDestroy undoes both before calling super. onResume and onPause bracket page statistics and set
 * the resumed flag. Subclasses hook in by overriding getReceiverFilter, onReceive2, onLogin and
 * onLogout, which do nothing by default.
 */
package com.xiaomi.smarthome.tv.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.smarthome.tv.core.helper.AccountHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause; isActivityResumed reads it.
     */
    boolean resumed = false;
    /**
     * Set at the very end of onCreate and cleared at the very start of onDestroy.
     */
    boolean created = false;
    /**
     * Remains null when getReceiverFilter returns null, and unregisterBroadcast relies on that.
     */
    BroadcastReceiver receiver;
    private Subscription accountSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        subscribeAccount();

        registerBroadcast();

        // Set only after the subscription and receiver exist.
        created = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown begins, and super.onDestroy runs last, after the receiver and
        // subscription are released.
        created = false;

        unregisterBroadcast();

        unsubscribeAccount();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page is named after the concrete subclass, so each screen is reported under its own
        // class name.
        StatHelper.onPageStart(this, getClass().getCanonicalName());

        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;

        StatHelper.onPageEnd();

        super.onPause();
    }

    /** Whether this app's process is the one the user sees now. */
    public static boolean isAppOnForeground(Context context) {
        // Both the service and its process list are checked for null; if either is missing, the
        // method returns false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The process name must equal the package name exactly. A secondary process named,
                // for example, the package plus ":remote" does not count.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isActivityResumed() {
        return this.resumed;
    }


    // BroadcastReceiver
    private void registerBroadcast() {
        // The filter is read once at creation, so a subclass that changes its filter later is not
        // re-registered.
        IntentFilter intentFilter = getReceiverFilter();
        if (intentFilter != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceive2(context, intent);
                }
            };
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // broadcasts to it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
        }
    }

    private void unregisterBroadcast() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Reset to null so a second call does nothing.
            receiver = null;
        }
    }

    protected IntentFilter getReceiverFilter() {
        return null;
    }

    protected void onReceive2(Context context, Intent intent) {

    }

    // Account
    private void subscribeAccount() {
        // Each login-state value is delivered on the main thread and sent to onLogin for true or
        // onLogout for false.
        accountSubscription = AccountHelper.getLoginStateSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleLoginState((Boolean) o);
                    }

                    public void handleLoginState(Boolean isLogin) {
                        if (isLogin) {
                            onLogin();
                        } else {
                            onLogout();
                        }
                    }
                });
    }

    private void unsubscribeAccount() {
        if (accountSubscription != null && !accountSubscription.isUnsubscribed()) {
            accountSubscription.unsubscribe();
        }

        // Set to null either way, so a repeated call does nothing.
        accountSubscription = null;
    }

    protected void onLogin() {

    }

    protected void onLogout() {

    }

    public void setWindowBackground(Drawable drawable) {
        // On API 21 and above the drawable argument is ignored and only the window flag is set.
        if (Build.VERSION.SDK_INT >= 21) {
            // FLAG_BLUR_BEHIND
            getWindow().setFlags(4, 4);
        } else {
            getWindow().getDecorView().setBackground(drawable);
        }
    }
}
