package com.xiaomi.smarthome.fastvideo;

/**
 * Decoders pad the height to whole 16-line macroblocks (1080 is sent as 1088); the picture keeps 1080.
 */
public class VideoSizeUtils {
    public static int fixVideoHeight(int width, int height) {
        return height == 1088 ? 1080 : height;
    }
}
