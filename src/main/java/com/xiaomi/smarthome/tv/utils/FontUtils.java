/*
 * Loads three bundled typefaces from the app's font resources through ResourcesCompat, using the
 * application context from CoreApi, and keeps each in a static field so later calls reuse the same
 * Typeface. Every getter is static synchronized on the class, so two first calls at once still
 * load a font only once.
 */
package com.xiaomi.smarthome.tv.utils;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

/**
 * The app's number and title faces (res/font), loaded once each.
 */
public class FontUtils {
    /**
     * Each field is null until its getter first runs, and it is only written while the class lock
     * is held.
     */
    private static Typeface sDinProMedium;
    private static Typeface sDinProBold;
    private static Typeface sLanProMedium;

    public static synchronized Typeface getTypefaceDinProMedium() {
        if (sDinProMedium == null) {
            sDinProMedium = ResourcesCompat.getFont(CoreApi.getAppContext(), R.font.din_pro_medium);
        }
        return sDinProMedium;
    }

    public static synchronized Typeface getTypefaceDinProBold() {
        if (sDinProBold == null) {
            sDinProBold = ResourcesCompat.getFont(CoreApi.getAppContext(), R.font.din_pro_bold);
        }
        return sDinProBold;
    }

    public static synchronized Typeface getTypefaceLanProMedium() {
        if (sLanProMedium == null) {
            sLanProMedium = ResourcesCompat.getFont(CoreApi.getAppContext(), R.font.lan_pro_medium);
        }
        return sLanProMedium;
    }
}
