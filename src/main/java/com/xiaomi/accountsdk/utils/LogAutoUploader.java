/*
 * Holds one process-wide uploader that getInstance returns. It starts as a no-op implementation
 * whose upload ignores its Context, and this class never reassigns it.
 */
package com.xiaomi.accountsdk.utils;

import android.content.Context;

public abstract class LogAutoUploader {
    private static final String TAG = LogAutoUploader.class.getSimpleName();

    private static LogAutoUploader instance = new EmptyLogAutoUploader();

    public static LogAutoUploader getInstance() {
        return instance;
    }

    public abstract void upload(Context context);

    //default instance, no-op
    private static class EmptyLogAutoUploader extends LogAutoUploader {
        @Override
        public void upload(Context context) {

        }
    }
}
