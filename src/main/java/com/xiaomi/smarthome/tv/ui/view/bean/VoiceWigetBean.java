/*
 * Base type for the voice-control widget cards, with helpers that subclasses share.
 * `toRemoteViews` returns null here, so any bean that should be shown must override it. `Builder`
 * creates the outer card layout once, and each setter edits that same `RemoteViews`. A subclass
 * creates its inner views, then passes them through `addView` and calls `build`.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.util.Map;

public class VoiceWigetBean {
    public RemoteViews toRemoteViews() {
        return null;
    }

    /**
     * Resolves a string resource against the application context from `CoreApi` and fills in
     * `formatArgs`.
     */
    protected String getFormattedString(int id, Object... formatArgs){
        return CoreApi.getAppContext().getResources().getString(id, formatArgs);
    }

    /**
     * `minDigits` is a threshold such as 100, not a digit count. One zero is added for each step
     * down by a factor of ten while the magnitude is below it. For example, (7, 100) gives "0" at
     * 100 and "0" at 10, then stops at 1, giving "007". (-5, 10) gives "-05".
     */
    public final String formatPadded(int value, int minDigits) {
        boolean negative = value < 0;
        int n = Math.abs(value);
        StringBuffer buf = new StringBuffer();
        if (negative) {
            buf.append("-");
        }
        while (n < minDigits) {
            buf.append("0");
            minDigits /= 10;
        }
        buf.append(n);
        return buf.toString();
    }

    /**
     * Inflates the closed-device layout and fills its background with the given ARGB color.
     */
    public final RemoteViews buildCloseView(int color) {
        RemoteViews child = new RemoteViews(CoreApi.getAppContext().getPackageName(), R.layout.widget_device_close);
        child.setInt(R.id.widget_device_prop_bg, "setBackgroundColor", color);
        return child;
    }

    /**
     * Returns the default both when the key is absent and when it maps to null.
     */
    public final <K, V> V getOrDefault(Map<K, V> dictionary, K key, V defaultValue) {
        V value = dictionary.get(key);
        return value != null?value:defaultValue;
    }

    /**
     * Every setter returns the same builder and edits one `RemoteViews`. `build` returns that
     * instance itself, so changes made after `build` still show in it.
     */
    public static class Builder {
        private RemoteViews results;

        public Builder() {
            this.results = new RemoteViews(CoreApi.getAppContext().getPackageName(), R.layout.widget_voice_control_2);
            // 0 is `View.VISIBLE`. The card starts visible, and `hide` sets it to 8, which is
            // `View.GONE`.
            this.results.setViewVisibility(R.id.widget_device, 0);
        }

        public RemoteViews build() {
            return this.results;
        }

        public Builder setBackground(int background) {
            this.results.setInt(R.id.widget_device, "setBackgroundResource", background);
            return this;
        }

        public Builder setName(String name) {
            this.results.setTextViewText(R.id.widget_device_name, name);
            return this;
        }

        public Builder addView(RemoteViews view) {
            this.results.addView(R.id.widget_device_prop, view);
            return this;
        }

        public Builder hide() {
            this.results.setViewVisibility(R.id.widget_device, 8);
            return this;
        }
    }
}
