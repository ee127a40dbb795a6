package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the TV screens: the text face and the digits of clocks and counters.
 */
public class FontManager {
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getFontClock(Context context) {
        return Typeface.MONOSPACE;
    }
}
