/*
 * Backs the area-code picker list with PhoneNumUtil's country data, after initializing that
 * utility with the context. The constructor builds the section list once, in list order, from the
 * uppercase base letter of each country name. The SectionIndexer methods then map between sections
 * and positions by recomputing letters with getLetter. Each row is a plain TextView showing the
 * name and code, reused when the list passes one back.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.xiaomi.passport.utils.PhoneNumUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries with their area codes, by name, with the first letters of the names as sections for the
 * alphabet indexer.
 */
public class AreaCodePickerAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final List<PhoneNumUtil.CountryPhoneNumData> countries;
    private final List<String> sections = new ArrayList<>();

    public AreaCodePickerAdapter(Context context, Bundle savedInstanceState) {
        this.context = context;
        PhoneNumUtil.init(context);
        countries = PhoneNumUtil.getCountries();
        // Sections keep the order in which letters are first seen. A sorted list such as "Albania,
        // Åland, Belgium" gives the sections A and B, because Å reduces to A. A country with an
        // empty name yields a null letter, and that null is added as a section as well.
        for (int i = 0; i < countries.size(); i++) {
            String letter = getLetter(i);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
    }

    public PhoneNumUtil.CountryPhoneNumData getItemData(int position) {
        return countries.get(position);
    }

    /** The first letter of the country's name, or null outside the list. */
    public String getLetter(int position) {
        if (position < 0 || position >= countries.size() || countries.get(position).countryName.isEmpty()) {
            return null;
        }
        String first = countries.get(position).countryName.substring(0, 1);
        // NFD splits an accented letter into its base letter and a combining mark. Taking the
        // first character again keeps only the base letter, so "É" becomes "E" and "ö" becomes
        // "O".
        return Normalizer.normalize(first, Normalizer.Form.NFD).substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView. The 12 padding is scaled by the
        // display density, so a density of 2.0 gives 24 pixels.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        PhoneNumUtil.CountryPhoneNumData data = countries.get(position);
        view.setText(data.countryName + "  +" + data.countryCode);
        return view;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The index is clamped into range, so an out-of-range request picks the first or last
        // section. With sections A, B and C, an index of 5 becomes 2 (C) and -1 becomes 0 (A).
        String letter = sections.get(Math.max(0, Math.min(sectionIndex, sections.size() - 1)));
        // A linear scan finds the first country with that letter. If none matches, the method
        // falls back to position 0.
        for (int i = 0; i < countries.size(); i++) {
            if (letter.equals(getLetter(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // indexOf gives -1 for a letter that is not a section, and max turns that into section 0.
        return Math.max(0, sections.indexOf(getLetter(position)));
    }
}
