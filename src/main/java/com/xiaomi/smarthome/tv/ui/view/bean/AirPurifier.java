/*
 * Holds an air purifier's state (mode, air-quality text, aqi reading, humidity, filter life and
 * power), parsed from a flat JSON form or a spec form, and renders it as a widget. toRemoteViews
 * picks between two layouts. Power exactly "false" gives a reduced view with air quality and
 * humidity only, and anything else adds mode and filter life. fromSpecJson turns numeric spec
 * values into the string keys the flat form carries, using aqiLevelNames for the air-quality index
 * and fanSpeedMode for the fan speed. Both sources then share the same label and icon tables.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AirPurifier extends VoiceWigetBean {

    public String entityId;
    public String name;
    public String aqiText;
    /**
     * -1 means absent; formatAqi then shows empty text.
     */
    public int aqi;
    public int filterLife;
    public String power;
    public String mode;
    /**
     * -1 means absent, as for aqi, and formatHumidity then shows empty text.
     */
    public int humidity;

    static Map<String, String> modeLabels;
    static Map<String, Integer> modeIcons;
    /**
     * Indexed by the spec air-quality number; slot 0 is also the fallback for missing or
     * out-of-range values.
     */
    static String[] aqiLevelNames;

    static {
        modeLabels = new HashMap<>();

        modeLabels.put("idle", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_idle));
        modeLabels.put("auto", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_auto));
        modeLabels.put("silent", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_silent));
        modeLabels.put("strong", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_strong));
        modeLabels.put("high", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_high));
        modeLabels.put("medium", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_medium));
        modeLabels.put("low", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_low));
        modeLabels.put("favorite", CoreApi.getResources().getString(R.string.widget_airpurifier_mode_favorite));

        modeIcons = new HashMap<>();
        modeIcons.put("idle", R.mipmap.widget_icon_airpurifier_idle);
        modeIcons.put("auto", R.mipmap.widget_icon_airpurifier_auto);
        modeIcons.put("silent", R.mipmap.widget_icon_airpurifier_silent);
        modeIcons.put("strong", R.mipmap.widget_icon_airpurifier_strong);
        modeIcons.put("high", R.mipmap.widget_icon_airpurifier_high);
        modeIcons.put("medium", R.mipmap.widget_icon_airpurifier_medium);
        modeIcons.put("low", R.mipmap.widget_icon_airpurifier_low);
        modeIcons.put("favorite", R.mipmap.widget_icon_airpurifier_favorite);
        aqiLevelNames = new String[]{"UNKNOWN", "优", "良好", "轻度", "中度", "重度", "爆表"};
    }

    @Override
    public RemoteViews toRemoteViews() {
        // The off state uses this class's own buildClosedViews rather than the inherited
        // buildCloseView, so air readings stay visible while the device is off.
        RemoteViews contentViews = "false".equals(power)
                ? buildClosedViews()
                : buildRemoteViews();
        return new Builder()
                .setBackground(R.mipmap.widget_bg_airpurifier)
                .setName(name)
                .addView(contentViews)
                .build();
    }

    private RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_airpurifier);
        contentViews.setTextViewText(R.id.widget_prop_value, getOrDefault(modeLabels, mode, ""));
        contentViews.setTextViewCompoundDrawables(R.id.widget_prop_value, getOrDefault(modeIcons, mode, 0), 0, 0, 0);
        // aqiText is "--" when the flat form lacks aqiCN, or a level name from aqiLevelNames on
        // the spec path.
        contentViews.setTextViewText(R.id.widget_prop_value1, getFormattedString(R.string.widget_device_label_aircn, aqiText));
        contentViews.setTextViewText(R.id.widget_prop_value2, formatAqi());
        contentViews.setTextViewText(R.id.widget_prop_value3, formatHumidity());
        // A missing filterLife defaults to 0 rather than a sentinel, so it is still formatted and
        // followed by a percent sign.
        contentViews.setTextViewText(R.id.widget_prop_value4, getFormattedString(R.string.widget_airpurifier_filter_life, filterLife) + "%");
        return contentViews;
    }

    /**
     * Uses a separate layout whose first three slots carry air-quality text, aqi and humidity;
     * mode and filter life are left out.
     */
    protected RemoteViews buildClosedViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_airpurifier_close);
        contentViews.setTextViewText(R.id.widget_prop_value, getFormattedString(R.string.widget_device_label_aircn, aqiText));
        contentViews.setTextViewText(R.id.widget_prop_value1, formatAqi());
        contentViews.setTextViewText(R.id.widget_prop_value2, formatHumidity());
        return contentViews;
    }

    public static AirPurifier fromJson(JSONObject json) {
        AirPurifier airPurifier = new AirPurifier();
        airPurifier.entityId = json.optString("entity");
        airPurifier.name = json.optString("name");
        // A missing aqiCN falls back to "--", and missing aqi and humidity fall back to the -1
        // sentinel.
        airPurifier.aqiText = json.optString("aqiCN", "--");
        airPurifier.mode = json.optString("mode");
        airPurifier.aqi = json.optInt("aqi", -1);
        airPurifier.filterLife = json.optInt("filterLife");
        airPurifier.power = json.optString("power");
        airPurifier.humidity = json.optInt("humidity", -1);
        return airPurifier;
    }

    public static AirPurifier fromSpecJson(JSONObject json) {
        AirPurifier airPurifier = new AirPurifier();
        String type = json.optString("type");
        airPurifier.entityId = json.optString("category");
        airPurifier.name = json.optString("name");

        // A missing air-quality key gives 0, which maps to slot 0, as does any out-of-range index.
        int index = json.optInt("air-quality", 0);
        airPurifier.aqiText = index >= 0 && index < aqiLevelNames.length ? aqiLevelNames[index] : aqiLevelNames[0];
        // fanSpeedMode needs the device type string read above to interpret the fan-speed number.
        airPurifier.mode = fanSpeedMode(type, json.optInt("air-purifier-fan-speed", 0));
        // The spec pm2.5-density value feeds aqi, so both forms display it through formatAqi.
        airPurifier.aqi = json.optInt("pm2.5-density", -1);
        airPurifier.filterLife = json.optInt("filter-life-level");
        airPurifier.power = json.optString("on");
        airPurifier.humidity = json.optInt("relative-humidity", -1);
        return airPurifier;
    }

    /**
     * Picks a per-model table by exact type string and indexes it by fan speed. In the first
     * group, 3 gives "favorite"; in the second group, 3 gives "medium". Any other type keeps the
     * one-slot table, so every fan speed yields "", as does a speed outside the chosen table.
     */
    private static String fanSpeedMode(String type, int fanSpeed) {
        String[] modes = new String[]{""};
        switch (type) {
            case "urn:miot-spec:device:air-purifier:00000A05:zhimi-m1":
            case "urn:miot-spec:device:air-purifier:00000A05:zhimi-v6":
                modes = new String[]{"", "auto", "low", "favorite"};
                break;
            case "urn:miot-spec:device:air-purifier:00000A05:zhimi-v1":
            case "urn:miot-spec:device:air-purifier:00000A05:zhimi-v2":
                modes = new String[]{"", "auto", "low", "medium", "high"};
                break;
        }
        return fanSpeed >= 0 && fanSpeed < modes.length ? modes[fanSpeed] : modes[0];
    }

    /**
     * -1 yields empty text; any other value, including 0, is passed to formatPadded with 100.
     */
    private String formatAqi() {
        return aqi != -1 ? formatPadded(aqi, 100) : "";
    }

    private String formatHumidity() {
        return humidity != -1 ? formatPadded(humidity, 100) : "";
    }

    @Override
    public String toString() {
        return "AirPurifier{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", aqiCN='" + aqiText + '\'' +
                ", aqi=" + aqi +
                ", filterLife=" + filterLife +
                ", power=" + power +
                ", mode='" + mode + '\'' +
                '}';
    }
}
