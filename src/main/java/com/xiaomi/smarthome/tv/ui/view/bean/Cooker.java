/*
 * Holds a cooker's state as a single mode string, parsed from a flat JSON form or from a spec
 * status number, and renders it as a widget whose one text slot shows the localized mode label.
 * The mode "standby" selects the inherited closed view. Every other mode, including an empty one,
 * builds the full view.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Cooker extends VoiceWigetBean {
    public String entityId;
    public String name;
    public String mode;

    private static Map<String, String> modeLabels;
    /**
     * Indexed by the spec cooker-status number: 1 gives "standby", 2 "running" and 3 "keepwarm".
     * 0, 4 and out-of-range values give "", which has no label. The preorder and cooking-* labels
     * are reached only through fromJson.
     */
    private static String[] modeNames = new String[]{"", "standby", "running", "keepwarm", ""};

    static {
        modeLabels = new HashMap<>();
        modeLabels.put("standby", CoreApi.getResources().getString(R.string.widget_cooker_mode_standby));
        modeLabels.put("preorder", CoreApi.getResources().getString(R.string.widget_cooker_mode_preorder));
        modeLabels.put("keepwarm", CoreApi.getResources().getString(R.string.widget_cooker_mode_keepwarm));
        modeLabels.put("cooking-delicacy", CoreApi.getResources().getString(R.string.widget_cooker_mode_cooking_delicacy));
        modeLabels.put("cooking-quickly", CoreApi.getResources().getString(R.string.widget_cooker_mode_cooking_quickly));
        modeLabels.put("cooking-porridge", CoreApi.getResources().getString(R.string.widget_cooker_mode_cooking_porridge));
        modeLabels.put("cooking-selected", CoreApi.getResources().getString(R.string.widget_cooker_mode_cooking_selected));
        modeLabels.put("running", CoreApi.getResources().getString(R.string.widget_cooker_mode_running));

    }

    @Override
    public RemoteViews toRemoteViews() {
        // A spec status of 1 arrives here as "standby" and gets the closed view with this ARGB
        // tint.
        RemoteViews contentViews = "standby".equals(mode)
                ? buildCloseView(0xffec6e4f)
                : buildRemoteViews();

        return new VoiceWigetBean.Builder()
                .setBackground(R.mipmap.widget_bg_cooker)
                .setName(name)
                .addView(contentViews)
                .build();
    }


    private RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.widget_device_cooker);
        // An empty or unknown mode shows empty text rather than failing.
        contentView.setTextViewText(R.id.widget_prop_value1, getOrDefault(modeLabels, mode, ""));
        return contentView;
    }

    public static Cooker fromJson(JSONObject json) {
        Cooker c = new Cooker();
        c.entityId = json.optString("entity");
        c.name = json.optString("name");
        c.mode = json.optString("mode");
        return c;
    }

    public static Cooker fromSpecJson(JSONObject json) {
        Cooker c = new Cooker();
        c.entityId = json.optString("category");
        c.name = json.optString("name");
        int index = json.optInt("cooker-status", 0);
        // The guard maps a negative or too-large status, e.g. 7, to slot 0 instead of throwing.
        c.mode = index >= 0 && index < modeNames.length ? modeNames[index] : modeNames[0];
        return c;
    }

    @Override
    public String toString() {
        return "Cooker{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", mode='" + mode + '\'' +
                '}';
    }
}
