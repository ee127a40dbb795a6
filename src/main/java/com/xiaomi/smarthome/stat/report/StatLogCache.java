/*
 * Creates a directory and any missing parents, ignoring the mkdirs result.
 */
package com.xiaomi.smarthome.stat.report;

import java.io.File;

public class StatLogCache {
    public static void makeFileDirectories(String path) {
        new File(path).mkdirs();
    }
}
