/*
 * Holds a plug's power state, parsed from a flat JSON form ("power") or a spec form ("on"), and
 * renders it as a widget with one text slot. It has no closed view. Both states use the same
 * layout and differ only in text and text color.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import org.json.JSONObject;

public class Plug extends VoiceWigetBean {
    public String entityId;
    public String name;
    public String power;

    @Override
    public RemoteViews toRemoteViews() {
        RemoteViews contentViews = buildRemoteViews();

        return new Builder()
                .setBackground(R.mipmap.widget_bg_plug)
                .setName(name)
                .addView(contentViews)
                .build();
    }


    public RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_plug);

        // Only the exact string "true" counts as on. "false", the empty string from a missing key,
        // or any other value shows the off text in semi-transparent white (alpha 0xa0).
        if ("true".equals(power)) {
            contentViews.setTextColor(R.id.widget_prop_value, 0xffffd200);
            contentViews.setTextViewText(R.id.widget_prop_value, "开启");
        } else {
            contentViews.setTextColor(R.id.widget_prop_value, 0xa0ffffff);
            contentViews.setTextViewText(R.id.widget_prop_value, "关闭");
        }
        return contentViews;
    }

    public static Plug fromJson(JSONObject json) {
        Plug plug = new Plug();
        plug.entityId = json.optString("entity");
        plug.name = json.optString("name");
        plug.power = json.optString("power");
        return plug;
    }

    public static Plug fromSpecJson(JSONObject json) {
        Plug plug = new Plug();
        plug.entityId = json.optString("category");
        plug.name = json.optString("name");
        plug.power = json.optString("on");
        return plug;
    }

    @Override
    public String toString() {
        return "Plug{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", power=" + power +
                '}';
    }
}
