/*
 * Builds once, from libphonenumber's supported regions, a list of countries with their display
 * names and dialling codes, sorted for the user's language, and answers lookups by ISO code. init
 * must run before getCountries or getCountryData return anything, and later init calls keep the
 * first list. The number methods parse typed text as a number of the chosen country and keep it
 * only when libphonenumber counts it valid for that region. They return it in E.164 form or
 * national form.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Countries with their dialling codes, and the checking of phone numbers typed for one of them.
 */
public class PhoneNumUtil {
    public static class CountryPhoneNumData {
        public final String countryISO;
        public final String countryName;
        /**
         * The dialling code as digits without a plus, e.g. "86" for CN.
         */
        public final String countryCode;

        CountryPhoneNumData(String countryISO, String countryName, String countryCode) {
            this.countryISO = countryISO;
            this.countryName = countryName;
            this.countryCode = countryCode;
        }
    }

    /**
     * Null until init; after that, an unmodifiable list shared by all callers.
     */
    private static List<CountryPhoneNumData> countries;

    /** Builds the country list, sorted by name in the current language. */
    public static synchronized void init(Context context) {
        // Together with synchronized, this makes the first call fix the list, so display names
        // keep the language in use at that time.
        if (countries != null) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<CountryPhoneNumData> list = new ArrayList<>();
        for (String iso : util.getSupportedRegions()) {
            // An empty-language Locale names the region in the default language, e.g. "DE" gives
            // "Germany" under English.
            list.add(new CountryPhoneNumData(iso, new Locale("", iso).getDisplayCountry(),
                    String.valueOf(util.getCountryCodeForRegion(iso))));
        }
        // The default-locale Collator orders names by that language's rules rather than by
        // character codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<CountryPhoneNumData>() {
            @Override
            public int compare(CountryPhoneNumData a, CountryPhoneNumData b) {
                return collator.compare(a.countryName, b.countryName);
            }
        });
        countries = Collections.unmodifiableList(list);
    }

    public static List<CountryPhoneNumData> getCountries() {
        return countries;
    }

    /** Null for an unknown ISO code or before init. */
    public static CountryPhoneNumData getCountryData(String iso) {
        if (countries != null && iso != null) {
            for (CountryPhoneNumData data : countries) {
                // The match ignores case, so "cn" finds the CN entry.
                if (data.countryISO.equalsIgnoreCase(iso)) {
                    return data;
                }
            }
        }
        return null;
    }

    private static Phonenumber.PhoneNumber parseValid(String phone, CountryPhoneNumData data) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The country serves as the default region, so "13800000001" with CN parses as +86. A
            // number typed with another country's + prefix parses but fails the region check and
            // gives null.
            Phonenumber.PhoneNumber number = util.parse(phone, data.countryISO);
            return util.isValidNumberForRegion(number, data.countryISO) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The number with its country code, e.g. "+8613800000001"; empty when it is no number of that country. */
    public static String formatPhoneNumber(String phone, CountryPhoneNumData data) {
        // An empty or null phone skips parsing; data must not be null, since parseValid reads its
        // ISO code.
        Phonenumber.PhoneNumber number = TextUtils.isEmpty(phone) ? null : parseValid(phone, data);
        return number == null ? "" : PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /** The national number, e.g. "13800000001"; empty when it is no number of that country. */
    public static String getValidPhoneNum(String phone, CountryPhoneNumData data) {
        Phonenumber.PhoneNumber number = TextUtils.isEmpty(phone) ? null : parseValid(phone, data);
        // The national significant number leaves out the country code and any national prefix.
        return number == null ? "" : PhoneNumberUtil.getInstance().getNationalSignificantNumber(number);
    }
}
