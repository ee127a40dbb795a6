/*
 * Parses a fan's spec JSON into public fields and turns them into RemoteViews for the voice
 * widget. toRemoteViews picks the closed view when power is the string "false", and otherwise the
 * fan layout with its level. It then wraps that view with the fan background and the name through
 * the shared Builder.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import org.json.JSONObject;

/**
 * Widget data for a fan, from its spec form ("on" and "fan-level"). Off shows the closed view.
 */
public class Fan extends VoiceWigetBean {
    public String entityId;
    public String name;
    public String power;
    public int fanLevel;

    @Override
    public RemoteViews toRemoteViews() {
        // power holds the raw text of "on", and only the exact string "false" picks the closed
        // view. A missing key gives "" from optString, which shows the level layout.
        RemoteViews contentViews = "false".equals(power)
                ? buildCloseView(0xff2f7d7a)
                : buildRemoteViews();
        return new Builder()
                .setBackground(R.mipmap.widget_bg_fan)
                .setName(name)
                .addView(contentViews)
                .build();
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews contentViews = new RemoteViews(CoreApi.getContext().getPackageName(), R.layout.widget_device_fan);
        // -1 marks a missing level, which renders empty text.
        contentViews.setTextViewText(R.id.widget_prop_value, fanLevel == -1 ? "" : getFormattedString(R.string.widget_fan_level, fanLevel));
        return contentViews;
    }

    public static Fan fromSpecJson(JSONObject json) {
        Fan fan = new Fan();
        // entityId takes the "category" value.
        fan.entityId = json.optString("category");
        fan.name = json.optString("name");
        fan.power = json.optString("on");
        // optInt returns -1 when fan-level is absent or not a number. For example, "fan-level": 3
        // gives 3, which is formatted into the level text.
        fan.fanLevel = json.optInt("fan-level", -1);
        return fan;
    }

    @Override
    public String toString() {
        return "Fan{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", power=" + power +
                ", fanLevel=" + fanLevel +
                '}';
    }
}
