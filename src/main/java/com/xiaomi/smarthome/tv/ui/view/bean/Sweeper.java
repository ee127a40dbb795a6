/*
 * Holds a sweeper's status, battery level and image URL, parsed from a flat JSON form or a spec
 * form, and renders it as a widget showing a localized status label and the battery percentage.
 * The status "idle" selects the inherited closed view. Any other status, including an empty one,
 * shows the full view.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Sweeper extends VoiceWigetBean {
    public String entityId;
    public String name;
    public String status;
    public String imageUrl;
    public int battery;
    static Map<String, String> statusLabels;
    /**
     * Indexed by the spec status number: 1 gives "idle", 2 "clean", 3 "charge" and 4 "error". 0
     * and out-of-range values give "", which has no label. The other statuses in statusLabels come
     * only from fromJson.
     */
    static String[] statusNames = new String[]{"", "idle", "clean", "charge", "error"};

    static {
        statusLabels = new HashMap<>();
        statusLabels.put("idle", CoreApi.getResources().getString(R.string.widget_sweeper_idle));
        statusLabels.put("await", CoreApi.getResources().getString(R.string.widget_sweeper_await));
        statusLabels.put("telecontrol", CoreApi.getResources().getString(R.string.widget_sweeper_telecontrol));
        statusLabels.put("clean", CoreApi.getResources().getString(R.string.widget_sweeper_clean));
        statusLabels.put("back_charge", CoreApi.getResources().getString(R.string.widget_sweeper_back_charge));
        statusLabels.put("charge", CoreApi.getResources().getString(R.string.widget_sweeper_charge));
        statusLabels.put("charge_error", CoreApi.getResources().getString(R.string.widget_sweeper_charge_error));
        statusLabels.put("pause", CoreApi.getResources().getString(R.string.widget_sweeper_pause));
        statusLabels.put("area_clean", CoreApi.getResources().getString(R.string.widget_sweeper_area_clean));
        statusLabels.put("error", CoreApi.getResources().getString(R.string.widget_sweeper_error));
        statusLabels.put("upgrade", CoreApi.getResources().getString(R.string.widget_sweeper_upgrade));
    }

    @Override
    public RemoteViews toRemoteViews() {
        // A spec status of 1 arrives here as "idle" and gets the closed view with this ARGB tint.
        RemoteViews contentViews = "idle".equals(status)
                ? buildCloseView(0xffb18c66)
                : buildRemoteViews();

        return new Builder()
                .setBackground(R.mipmap.widget_bg_sweeper)
                .setName(name)
                .addView(contentViews)
                .build();
    }


    private RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_sweeper);
        // An empty or unknown status shows empty text.
        contentViews.setTextViewText(R.id.widget_prop_value, getOrDefault(statusLabels, status, ""));
        // battery has no absent marker, so a missing key reads as 0 and is still shown followed by
        // a percent sign.
        contentViews.setTextViewText(R.id.widget_prop_value1, getFormattedString(R.string.widget_sweeper_battery, battery) + "%");
        return contentViews;
    }

    public static Sweeper fromJson(JSONObject json) {
        Sweeper sweeper = new Sweeper();
        sweeper.entityId = json.optString("entity");
        sweeper.name = json.optString("name");
        sweeper.status = json.optString("status");
        sweeper.imageUrl = json.optString("image_url");
        sweeper.battery = json.optInt("batteryInPercent");
        return sweeper;
    }

    public static Sweeper fromSpecJson(JSONObject json) {
        Sweeper sweeper = new Sweeper();
        sweeper.entityId = json.optString("category");
        sweeper.name = json.optString("name");
        int index = json.optInt("status");
        // The guard keeps a negative or too-large value, e.g. 7, from indexing past the array and
        // maps it to slot 0.
        sweeper.status = index >= 0 && index < statusNames.length ? statusNames[index] : statusNames[0];
        sweeper.imageUrl = json.optString("image_url");
        sweeper.battery = json.optInt("battery-level");
        return sweeper;
    }

    @Override
    public String toString() {
        return "Sweeper{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", battery='" + battery + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
