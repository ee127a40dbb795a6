/*
 * Holds one air conditioner's state, filled either from a flat JSON form (fromJson) or from a
 * spec-property form of numbered values (fromSpecJson), and renders it as a widget through
 * toRemoteViews. Both parsers store mode as a string key and wind speed and swing as integers, and
 * the static tables turn these into localized labels and icons when the views are built. A power
 * value of exactly "false" selects the inherited closed view. Any other value, including the empty
 * string a missing key yields, shows the full view. The static block calls CoreApi.getResources()
 * when the class initializes, so resources must be reachable by then.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AirCondition extends VoiceWigetBean {
    public String entityId;
    public String name;
    /**
     * -100 marks a missing reading: both parsers fall back to it, and buildRemoteViews shows "--"
     * for it.
     */
    public double temperature;
    public String power;
    public String mode;
    /**
     * Key into windSpeedLabels and windSpeedIcons; only 1 to 6 have entries, so 0 or any other
     * value shows empty text and no icon.
     */
    public int windSpeed;
    /**
     * Only 1 and 2 have a label and icon; fromSpecJson never sets this, so spec-built objects keep
     * 0 and show nothing here.
     */
    public int swing;

    static Map<String, Integer> modeIcons = new HashMap<>();
    static Map<String, String> modeLabels = new HashMap<>();
    static SparseArray<String> windSpeedLabels = new SparseArray<>();
    static SparseArray<Integer> windSpeedIcons = new SparseArray<>();
    static SparseArray<String> swingLabels = new SparseArray<>();
    static SparseArray<Integer> swingIcons = new SparseArray<>();

    /**
     * Indexed by the spec mode number, so index 2 gives "cold"; slot 0 is empty and is also the
     * fallback, and an empty key matches no label or icon.
     */
    static String[] modeNames = new String[]{"", "auto", "cold", "dehumidifier", "hot", "wind"};
    /**
     * Maps a spec fan-speed index to a windSpeed level, e.g. index 3 gives 4 and index 4 gives 6;
     * level 0 has no label, and levels 3 and 5 never come from this path.
     */
    static int[] windSpeedLevels = new int[]{0, 1, 2, 4, 6};

    static {
        modeLabels.put("auto", CoreApi.getResources().getString(R.string.widget_aircondition_mode_auto));
        modeLabels.put("cold", CoreApi.getResources().getString(R.string.widget_aircondition_mode_cold));
        modeLabels.put("hot", CoreApi.getResources().getString(R.string.widget_aircondition_mode_hot));
        modeLabels.put("dehumidifier", CoreApi.getResources().getString(R.string
                .widget_aircondition_mode_dehumidifier));
        modeLabels.put("wind", CoreApi.getResources().getString(R.string.widget_aircondition_mode_wind));

        modeIcons.put("auto", R.mipmap.widget_icon_aircondition_auto);
        modeIcons.put("cold", R.mipmap.widget_icon_aircondition_cold);
        modeIcons.put("hot", R.mipmap.widget_icon_aircondition_hot);
        modeIcons.put("dehumidifier", R.mipmap.widget_icon_aircondition_dehumidifier);
        modeIcons.put("wind", R.mipmap.widget_icon_aircondition_wind);


        windSpeedLabels.put(1, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_1));
        windSpeedLabels.put(2, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_2));
        windSpeedLabels.put(3, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_3));
        windSpeedLabels.put(4, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_4));
        windSpeedLabels.put(5, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_5));
        windSpeedLabels.put(6, CoreApi.getResources().getString(R.string.widget_aircondition_wind_speed_6));

        windSpeedIcons.put(1, R.mipmap.widget_icon_aircondition_wind_1);
        windSpeedIcons.put(2, R.mipmap.widget_icon_aircondition_wind_2);
        windSpeedIcons.put(3, R.mipmap.widget_icon_aircondition_wind_3);
        windSpeedIcons.put(4, R.mipmap.widget_icon_aircondition_wind_4);
        windSpeedIcons.put(5, R.mipmap.widget_icon_aircondition_wind_5);
        windSpeedIcons.put(6, R.mipmap.widget_icon_aircondition_wind_6);

        swingLabels.put(1, CoreApi.getResources().getString(R.string.widget_aircondition_swing_v));
        swingLabels.put(2, CoreApi.getResources().getString(R.string.widget_aircondition_swing_h));

        swingIcons.put(1, R.mipmap.widget_icon_aircondition_wind_v);
        swingIcons.put(2, R.mipmap.widget_icon_aircondition_wind_h);
    }


    @Override
    public RemoteViews toRemoteViews() {
        // Only the exact string "false" picks the closed view; the hex value is the ARGB tint
        // handed to buildCloseView.
        RemoteViews contentView = "false".equals(power)
                ? buildCloseView(0xff1e6de5)
                : buildRemoteViews();

        return new Builder()
                .setBackground(R.mipmap.widget_bg_aircondition)
                .setName(name)
                .addView(contentView)
                .build();
    }

    private RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_aircondition);
        // An unknown or empty mode gives empty text, and icon id 0 puts no drawable before the
        // text.
        contentViews.setTextViewText(R.id.widget_prop_value, getOrDefault(modeLabels, mode, ""));
        contentViews.setTextViewCompoundDrawables(R.id.widget_prop_value,
                getOrDefault(modeIcons, mode, 0), 0, 0, 0);

        // The cast truncates toward zero, so 25.7 shows as "25°" and -3.5 as "-3°"; the string is
        // built even when the sentinel check below discards it.
        String tempStr = String.format("%d°", (int) temperature);
        contentViews.setTextViewText(R.id.widget_prop_value1, temperature == -100 ? "--" : tempStr);

        contentViews.setTextViewText(R.id.widget_prop_value2, windSpeedLabels.get(windSpeed, ""));
        contentViews.setTextViewCompoundDrawables(R.id.widget_prop_value2, windSpeedIcons.get(windSpeed, 0), 0, 0, 0);

        // Made visible on every build regardless of swing, so the slot stays in place even when
        // its label is empty.
        contentViews.setViewVisibility(R.id.widget_prop_value3, View.VISIBLE);
        contentViews.setTextViewText(R.id.widget_prop_value3, swingLabels.get(swing, ""));
        contentViews.setTextViewCompoundDrawables(R.id.widget_prop_value3, swingIcons.get(swing, 0), 0, 0, 0);
        return contentViews;
    }

    /**
     * Missing strings become "", missing windSpeed and swing become 0, and a missing "temp"
     * becomes the -100 sentinel.
     */
    public static AirCondition fromJson(JSONObject json) {
        AirCondition c = new AirCondition();
        c.entityId = json.optString("entity");
        c.name = json.optString("name");
        c.mode = json.optString("mode");
        c.windSpeed = json.optInt("windSpeed");
        c.swing = json.optInt("swing");
        c.temperature = json.optDouble("temp", -100);
        c.power = json.optString("power");
        return c;
    }


    public static AirCondition fromSpecJson(JSONObject json) {
        AirCondition c = new AirCondition();
        c.entityId = json.optString("category");
        c.name = json.optString("name");
        int index = json.optInt("air-conditioner-mode");
        // The bounds check turns a negative or too-large index, e.g. 9, into slot 0's empty mode
        // instead of throwing.
        c.mode = index >= 0 && index < modeNames.length ? modeNames[index] : modeNames[0];
        index = json.optInt("air-conditioner-fan-speed");
        // Same guard as for mode; a missing key gives optInt's 0, which maps to level 0.
        c.windSpeed = index >= 0 && index < windSpeedLevels.length ? windSpeedLevels[index] : windSpeedLevels[0];
        c.temperature = json.optDouble("air-conditioner-target-temperature", -100);
        // The spec "on" property feeds the same power field, so a spec value of false reads as
        // "false" and selects the closed view just as the flat form does.
        c.power = json.optString("on");
        return c;
    }

    @Override
    public String toString() {
        return "AirCondition{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", temp=" + temperature +
                ", power=" + power +
                ", mode='" + mode + '\'' +
                ", windSpeed='" + windSpeed + '\'' +
                ", swing='" + swing + '\'' +
                '}';
    }
}
