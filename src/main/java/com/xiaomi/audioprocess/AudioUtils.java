package com.xiaomi.audioprocess;

import android.os.Build;

public class AudioUtils {
    /** AudioTrack.write(ByteBuffer, int, int) exists from API 21. */
    public static boolean isByteBufferWriteSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
