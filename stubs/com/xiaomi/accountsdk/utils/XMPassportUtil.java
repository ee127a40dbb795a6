// Stand-in for the account SDK's XMPassportUtil: the locale as the sign-in service names it.
package com.xiaomi.accountsdk.utils;

import android.text.TextUtils;

import java.util.Locale;

public class XMPassportUtil {
    /** "zh_CN" for Locale.CHINA, "en" for a locale without a country, null for none. */
    public static String getLocaleString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
