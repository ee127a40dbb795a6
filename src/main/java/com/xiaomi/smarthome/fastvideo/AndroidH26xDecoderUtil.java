/*
 * Reports whether no decoder other than the platform's software codecs handles H.264 video; true
 * means none does.
 */
package com.xiaomi.smarthome.fastvideo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Soft decoding is needed when the device has no hardware H.264 decoder.
 */
public class AndroidH26xDecoderUtil {
    public static boolean needSoftDecode() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            String name = info.getName();
            // Codecs with these platform software name prefixes are skipped, so they never count.
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) continue;
            for (String type : info.getSupportedTypes()) {
                // One matching decoder is enough to answer false.
                if ("video/avc".equalsIgnoreCase(type)) return false;
            }
        }
        return true;
    }
}
