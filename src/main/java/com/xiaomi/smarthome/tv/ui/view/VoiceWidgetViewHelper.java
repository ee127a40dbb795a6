/*
 * Turns a widget JSON string into RemoteViews and always returns a one-element array. Text wrapped
 * in square brackets, or a string for which the factory returns null, yields the default widget;
 * otherwise the parsed bean supplies the views.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.ui.view.bean.VoiceWigetBean;
import com.xiaomi.smarthome.tv.ui.view.bean.VoiceWigetBeanFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWidgetViewHelper {

    public static RemoteViews[] buildViews(String json) {
        RemoteViews[] views;
        // Only the first and last characters are checked; bracketed text is never passed to the
        // factory.
        if (json.startsWith("[") && json.endsWith("]")) {
            views = buildDefaultViews();
        } else {
            VoiceWigetBean bean = VoiceWigetBeanFactory.fromJson(json);

            if (bean == null) {
                views = buildDefaultViews();
            } else {
                views = new RemoteViews[]{bean.toRemoteViews()};
            }
        }
        return views;
    }

    private static RemoteViews[] buildDefaultViews() {
        return new RemoteViews[]{VoiceWigetBeanFactory.createDefault().toRemoteViews()};
    }

    public static String buildDefaultJson() {
        JSONObject jo = new JSONObject();
        try {
            // The result holds only a version key; the catch exists because put declares the
            // checked JSONException.
            jo.put("version", "2.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
