/*
 * Puts views on screen as overlay windows of the system window manager and takes them off again,
 * through one shared instance. showWindow builds wrap-content layout params for the view and adds
 * it. dismissWindow uses the window manager that the last showWindow fetched, so dismissing before
 * any show does nothing. The destroy flag is plain shared state that this class only stores and
 * returns.
 */
package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and removes overlay views on the system window manager, and holds the shared flag that
 * marks a window as being destroyed.
 */
public class CommonWindowManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same window manager and flag.
     */
    private static final CommonWindowManager sInstance = new CommonWindowManager();
    /**
     * Set again on each showWindow call; it stays null until the first show, which is why
     * dismissWindow checks it.
     */
    private WindowManager mWindowManager;
    private boolean mIsDestoryWindow;

    public static CommonWindowManager getInstance() {
        return sInstance;
    }

    /** Adds the view as an overlay at (x, y) from the gravity's corner; focusable takes key events, touchable touches. */
    public void showWindow(Context context, View view, int x, int y, int gravity, boolean focusable, boolean touchable) {
        // A view that has a parent is already attached, so showing it a second time is a no-op
        // rather than a second add.
        if (view == null || view.getParent() != null) {
            return;
        }
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // From API 26 an overlay must use TYPE_APPLICATION_OVERLAY, while older releases use
        // TYPE_PHONE; the translucent format lets transparent parts of the view show what lies
        // beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        if (!focusable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (!touchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        mWindowManager.addView(view, params);
    }

    public void dismissWindow(View view) {
        // Only attached views are removed, so dismissing twice, or dismissing a view never shown,
        // does nothing.
        if (mWindowManager != null && view != null && view.getParent() != null) {
            mWindowManager.removeView(view);
        }
    }

    public boolean isDestoryWindow() {
        return mIsDestoryWindow;
    }

    public void setDestoryWindowStatus(boolean destoryWindow) {
        mIsDestoryWindow = destoryWindow;
    }
}
