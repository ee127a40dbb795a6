/*
 * Holds an activity and a flag. setStatusBarTintColor paints the status bar only once tinting is
 * enabled, and navigation bar tinting is accepted but ignored. getConfig builds a new
 * SystemBarConfig on each call, which reads the window flags and resources when asked, so insets
 * follow later flag changes.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a window with translucent bars, and tells how far content must move down
 * to clear them.
 */
public class SystemBarTintManager {
    private final Activity activity;
    /**
     * Stays false until setStatusBarTintEnabled(true); colours set before then are dropped, not
     * stored.
     */
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public SystemBarConfig getConfig() {
        return new SystemBarConfig(activity);
    }

    public static class SystemBarConfig {
        private final Activity activity;

        SystemBarConfig(Activity activity) {
            this.activity = activity;
        }

        /** 0 unless the status bar is translucent; then its height, plus the action bar's when asked. */
        public int getPixelInsetTop(boolean withActionBar) {
            Window window = activity.getWindow();
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                return 0;
            }
            Resources res = activity.getResources();
            // The status bar height is looked up by name in the platform resources. If that name
            // is absent the id is 0 and this part of the inset stays 0.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            int inset = id > 0 ? res.getDimensionPixelSize(id) : 0;
            TypedValue tv = new TypedValue();
            // The action bar height is added only when asked, when the activity has an action bar,
            // and when the theme resolves actionBarSize. For example, a 48 px status bar plus a
            // 112 px action bar gives 160.
            if (withActionBar && activity.getActionBar() != null
                    && activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                inset += TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
            }
            return inset;
        }
    }
}
