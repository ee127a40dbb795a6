/*
 * Small file-system helpers: the app files path, recursive delete, reading a file into a Parcel,
 * writing bytes, and quiet closing. Failures come back as false, null or an empty string rather
 * than as exceptions. The read and write helpers close their streams in finally through
 * closeQuietly.
 */
package com.xiaomi.smarthome.core.server.internal.plugin.util;

import android.content.Context;
import android.os.Parcel;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the core; every failure is swallowed and reported through the return value.
 */
public class FileUtils {

    public static String getAppFilesDir(Context context) {
        // A null context yields an empty string instead of a path.
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }

    /**
     * Deletes a directory with everything under it; a missing path is left alone.
     */
    public static boolean deleteDirectory(String path) {
        return deleteFileOrDir(path);
    }

    /**
     * A null path gives false without touching the disk.
     */
    public static boolean deleteFileOrDir(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory, so children have to go
     * first. A child's failure is not reported directly; it shows up as the parent's delete
     * returning false. A missing file returns false.
     */
    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Reads a whole file into an unmarshalled Parcel positioned at its start, or null on failure.
     */
    public static Parcel readParcel(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length on disk.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends. off then counts the bytes actually read: a file that shrinks to 10
            // of its 16 bytes unmarshals 10.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, off);
            // unmarshall leaves the position at the end; rewinding to 0 lets the caller read from
            // the first field.
            parcel.setDataPosition(0);
            return parcel;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Creates missing parent directories first; if that fails, opening the stream throws and false
     * is returned.
     */
    public static boolean writeFile(File file, byte[] data) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are dropped, so this can run in finally without hiding the outcome already
     * decided.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
