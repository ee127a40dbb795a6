package com.xiaomi.smarthome.tv.utils;

import android.graphics.Typeface;

/**
 * The app's text typefaces; the medium one is the system's medium sans-serif.
 */
public class FontUtils {

    public static Typeface getTypefaceLanProMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
