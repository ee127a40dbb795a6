/*
 * Shows toasts from any thread. The string-and-length showMessage starts a thread that posts to
 * the main-looper handler. There, under a shared lock, it reuses the last toast held by a weak
 * reference or makes a new one, and release drops that reference. The other overloads either
 * resolve a string resource and go through that path, or build and show a toast directly on the
 * calling thread.
 */
package com.xiaomi.smarthome.camera.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.res.R;

import java.lang.ref.WeakReference;

/**
 * 主要用于显示Toast,可以在子线程和主线程中显示toast
 */
public class ToastUtil {

    /**
     * Weak, so a toast the system no longer holds can be collected; the next call then makes a new
     * one.
     */
    private static WeakReference<Toast> toastRef = null;
    /**
     * Guards toastRef across release and the posted runnables.
     */
    private static Object synObj = new Object();
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void release() {
        synchronized (synObj) {
            if (toastRef != null) {
                toastRef.clear();
                toastRef = null;
            }
        }
    }

    public static void showMessage(final Context ctx, final String msg, final int len) {
        // A null context or empty text shows nothing.
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The extra thread only posts, so the toast itself is only touched on the main thread
        // through handler.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (TextUtils.isEmpty(msg)) {
                                return;
                            }
                            Toast toast = null;
                            // get is read again below because the referent may be collected
                            // between calls; if it is, the inner null case falls back to a fresh
                            // toast.
                            if (toastRef != null && toastRef.get() != null) {
                                toast = toastRef.get();
                                if (toast != null) {
                                    // Reusing the toast replaces its text and duration, so a quick
                                    // second message updates the one already on screen instead of
                                    // stacking.
                                    toast.setText(msg);
                                    toast.setDuration(len);
                                } else {
                                    toast = Toast.makeText(ctx, msg, len);
                                    toastRef = new WeakReference<Toast>(toast);
                                }
                            } else {
                                toast = Toast.makeText(ctx, msg, len);
                                toastRef = new WeakReference<Toast>(toast);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    public static void showMessage(Context ctx, String msg) {
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Unlike the three-argument version, this shows on the calling thread and never reuses the
        // cached toast.
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context ctx, int stringId, int len) {
        // A resource id of 0 is treated as no message.
        if (ctx == null || stringId == 0) {
            return;
        }
        showMessage(ctx, ctx.getString(stringId), len);
    }

    public static void showMessage(Context ctx, int stringId) {
        if (ctx == null || stringId == 0) {
            return;
        }
        showMessage(ctx, ctx.getString(stringId), Toast.LENGTH_SHORT);
    }

    public static void showTVMessage(Context context, String msg){
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Builds a short toast whose view is a black 15sp TextView on the toast_bg drawable. It is
        // padded by twice dip2px(15) at left and right and once at top and bottom. It is shown on
        // the calling thread and not cached.
        Toast toast = new Toast(context);
        TextView tv = new TextView(context);
        tv.setBackgroundResource(R.drawable.toast_bg);
        tv.setTextColor(Color.BLACK);
        tv.setText(msg);
        tv.setTextSize(15);
        int p = DisplayUtils.dip2px(15);
        tv.setPadding(p * 2, p, p * 2, p);
        toast.setView(tv);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
