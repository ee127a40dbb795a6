/*
 * Shows short toasts with the app context and posts each one to the main looper, so callers on any
 * thread can use it.
 */
package com.xiaomi.smarthome.tv.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xiaomi.smarthome.tv.core.CoreApi;

/**
 * Short toasts from any thread, with the app context.
 */
public class ToastUtil {
    public static void show(int resId) {
        // The string resource is resolved on the caller's thread, before the toast is posted.
        show(CoreApi.getAppContext().getString(resId));
    }

    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreApi.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
