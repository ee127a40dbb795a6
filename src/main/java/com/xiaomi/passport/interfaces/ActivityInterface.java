package com.xiaomi.passport.interfaces;

import android.app.Activity;

/** Hooks a host app may set around the creation of each passport screen. */
public interface ActivityInterface {
    void beforeActivityCreate(Activity activity);

    void afterActivityCreate(Activity activity);

    boolean shouldFitSystemWindows(Activity activity);
}
