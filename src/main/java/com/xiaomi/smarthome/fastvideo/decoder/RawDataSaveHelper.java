/*
 * Writes raw bytes to the file named by mFileName: init opens it, write appends and release closes
 * it.
 */
package com.xiaomi.smarthome.fastvideo.decoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug dump of raw stream data to mFileName, which a subclass sets before init().
 */
public class RawDataSaveHelper {
    protected String mFileName;
    private FileOutputStream mOut;

    public void init() {
        try {
            mOut = new FileOutputStream(mFileName);
        } catch (IOException e) {
            // A failed open leaves mOut null, which makes every later write a no-op.
            mOut = null;
        }
    }

    public void write(byte[] data) {
        if (mOut == null) return;
        try {
            mOut.write(data);
        } catch (IOException e) {
            // After one failed write the stream is closed, and later writes are dropped.
            release();
        }
    }

    public void release() {
        try {
            if (mOut != null) mOut.close();
        } catch (IOException ignored) {
        }
        mOut = null;
    }
}
