/*
 * Gates a task behind the READ_PHONE_STATE runtime permission. run() starts the task at once when
 * the permission is granted, and otherwise asks for it. The Activity must forward its permission
 * result to onRequestPermissionsResult, which starts the task when the request code matches.
 */
package com.xiaomi.passport.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runs a request that sends the device id once the phone-state permission was asked for; the request
 * runs whatever the answer, the device id then comes from the fallback policy.
 */
public class DeviceIdRunnableWrapper {
    private final int requestCode;
    private final Runnable runnable;
    private final Activity activity;

    private DeviceIdRunnableWrapper(Builder b) {
        requestCode = b.requestCode;
        runnable = b.runnable;
        activity = b.activity;
    }

    public void run() {
        // checkSelfPermission and requestPermissions are the Activity methods for runtime
        // permissions, added in API level 23.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            runnable.run();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is compared, so the task runs whether the permission was granted
        // or denied, once for each matching result.
        if (requestCode == this.requestCode) {
            runnable.run();
        }
    }

    public static class Builder {
        private int requestCode;
        private Runnable runnable;
        private Activity activity;

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setRunnable(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public DeviceIdRunnableWrapper build() {
            return new DeviceIdRunnableWrapper(this);
        }
    }
}
