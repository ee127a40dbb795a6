/*
 * Keeps one process-wide instance pointing at a log directory in the app's internal files folder,
 * and can empty that directory's top level.
 */
package com.xiaomi.smarthome.tv.log;

import android.content.Context;

import java.io.File;

/**
 * The app's log files, kept under files/log.
 */
public class LogcatHelper {
    private static LogcatHelper sInstance;
    private final File mLogDir;

    private LogcatHelper(Context context) {
        mLogDir = new File(context.getFilesDir(), "log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton holds no screen in memory.
            sInstance = new LogcatHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Deletes the log files of earlier runs. */
    public void deleteLogFile() {
        // Returns null when the directory is missing or unreadable, and then nothing is deleted.
        File[] files = mLogDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
