/*
 * Holds the state of a switch or plug device and renders it as a widget card of `RemoteViews`. The
 * two static parsers fill the same fields from two JSON shapes: an entity form and a category form
 * that uses different key names. `toRemoteViews` picks the inner layout from `type` and wraps it
 * in the shared card built by `VoiceWigetBean.Builder`, with the switch background and `name`.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import org.json.JSONObject;

public class Switch extends VoiceWigetBean {

    /**
     * Holds the "entity" value or the "category" value, depending on which parser filled it.
     */
    public String entity;
    public String name;
    /**
     * Kept as text and compared with "true". `optString` gives an empty string for a missing key,
     * so a missing key renders as off.
     */
    public String power;
    public String name2;
    public String power2;
    /**
     * `optInt` yields 0 when the key is missing, which selects the plug layout.
     */
    public int type;




    @Override
    public RemoteViews toRemoteViews() {
        RemoteViews child;
        // Only `type` 2 gets the two-status layout. Every other value, including 0 from a missing
        // key, falls to the single-status plug layout.
        if (2 == this.type) {
            child = this.buildSwitchViews();
        } else {
            child = this.buildPlugViews();
        }
        VoiceWigetBean.Builder builder = new VoiceWigetBean.Builder()
                .setBackground(R.mipmap.widget_bg_switch)
                .setName(this.name)
                .addView(child);
        return builder.build();
    }


    private RemoteViews buildSwitchViews() {
        RemoteViews child = new RemoteViews(CoreApi.getAppContext().getPackageName(), R.layout.widget_device_switch);
        // Only the exact string "true" is on. Values such as "True", "1" or an empty string show
        // the dimmed off text, which is semi-transparent white (alpha 0xa0) instead of opaque
        // yellow.
        if ("true".equals(this.power)) {
            child.setTextColor(R.id.widget_prop_value, 0xffffd200);
            child.setTextViewText(R.id.widget_prop_value, "开启");
        } else {
            child.setTextColor(R.id.widget_prop_value, 0xa0ffffff);
            child.setTextViewText(R.id.widget_prop_value, "关闭");
        }
        // The second channel follows the same rule, using `power2` and the second value view.
        if ("true".equals(this.power2)) {
            child.setTextColor(R.id.widget_prop_value1, 0xffffd200);
            child.setTextViewText(R.id.widget_prop_value1, "开启");
        } else {
            child.setTextColor(R.id.widget_prop_value1, 0xa0ffffff);
            child.setTextViewText(R.id.widget_prop_value1, "关闭");
        }
        return child;
    }

    /**
     * Reads the entity-style keys "power" and "power2".
     */
    public static Switch fromEntityJson(JSONObject json) {
        Switch aSwitch = new Switch();
        aSwitch.entity = json.optString("entity");
        aSwitch.name = json.optString("name");
        aSwitch.power = json.optString("power");
        aSwitch.name2 = json.optString("name2");
        aSwitch.power2 = json.optString("power2");
        aSwitch.type = json.optInt("type");

        return aSwitch;
    }

    /**
     * Category-style payloads carry the state under "on" and "on2". `optString` turns a JSON
     * boolean true into "true", so either a boolean or a string passes the check in the builders.
     */
    public static Switch fromCategoryJson(JSONObject json) {
        Switch aSwitch = new Switch();
        aSwitch.entity = json.optString("category");
        aSwitch.name = json.optString("name");
        aSwitch.power = json.optString("on");
        aSwitch.name2 = json.optString("name2");
        aSwitch.power2 = json.optString("on2");
        aSwitch.type = json.optInt("type");

        return aSwitch;
    }

    public RemoteViews buildPlugViews() {
        RemoteViews child = new RemoteViews(CoreApi.getAppContext().getPackageName(), R.layout.widget_device_plug);
        // The plug layout also paints its property background a fixed opaque grey through a
        // reflective `setInt` call.
        child.setInt(R.id.widget_prop_bg, "setBackgroundColor", 0xff5a6065);
        if ("true".equals(this.power)) {
            child.setTextColor(R.id.widget_prop_value, 0xffffd200);
            child.setTextViewText(R.id.widget_prop_value, "开启");
        } else {
            child.setTextColor(R.id.widget_prop_value, 0xa0ffffff);
            child.setTextViewText(R.id.widget_prop_value, "关闭");
        }
        return child;
    }

    @Override
    public String toString() {
        return "Switch{" +
                "entity='" + entity + '\'' +
                ", name='" + name + '\'' +
                ", name2='" + name2 + '\'' +
                ", power=" + power +
                ", power2=" + power2 +
                ", type=" + type +
                '}';
    }
}
