/*
 * Reports TV-side statistics. App entry, page clicks and scene execution go through a StatReporter
 * for the "mjtv" category, while foreground and background switches go to the shared StatLogSender
 * singleton. Entry events use postToDeveloper with a JSON source field; click and scene events use
 * post with key-value pairs.
 */
package com.xiaomi.smarthome.stat;

import android.app.Activity;

import com.xiaomi.smarthome.stat.report.StatLogSender;
import com.xiaomi.smarthome.stat.report.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatMijiaTv {

    public static final String ENTER_APP_MIHOME = "app_home";
    public static final String ENTER_APP_LOGIN = "app_login";
    public static final String ENTER_APP_DOORBELL = "app_doorbell";
    public static final String ENTER_APP_AIR = "app_air";
    public static final String ENTER_APP_SETTING = "app_setting";
    public static final String ENTER_APP_VOICE = "app_voice";
    public static final String ENTER_APP_THIRD_LOGIN = "app_login_third";
    public static final String ENTER_APP_NAGETIVE = "app_nagetive";
    public static final String ENTER_APP_PRIVACY = "app_privacy";
    public static final String ENTER_APP_PRIVACY_SINGLE = "app_privacy_single";
    public static final String ENTER_APP_AUTH = "app_auth";
    public static final String ENTER_APP_SELECT_COUNTRY = "app_country";
    /**
     * Event key for enter_app, distinct from the "mjtv" category the reporter is constructed with.
     */
    private static final String KEY_ENTER_APP = "Tv.Mijia";
    private StatReporter reporter = new StatReporter("mjtv");

    public StatMijiaTv() {
    }

    /**
     * 进入米家app
     */
    public void enter_app(String source) {

        JSONObject paramsJsonObject = new JSONObject();
        try {
            // The source is sent as given, so any string is accepted, not only the ENTER_APP_*
            // constants; a JSONException is only printed, and the still-empty object is posted
            // anyway.
            paramsJsonObject.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_ENTER_APP, null, paramsJsonObject, "");
    }

    /**
     * 前台切换请求上报接口
     */
    public void switch_to_app(Activity activity) {
        StatLogSender.getInstance().sendSwitchStat("switch_to_app", activity);
    }

    /**
     * 后台切换请求上报接口
     */
    public void switch_to_backstage(Activity activity) {
        StatLogSender.getInstance().sendSwitchStat("switch_to_backstage", activity);
    }

    /**
     * 主页的点击事件
     */
    public void tv_click_main_act(int type) {
        // type is an int passed through unchanged; its meaning is set by the caller.
        reporter.post("tv_click_main_act", "type", type);
    }

    /**
     * 设置页的点击事件
     */
    public void tv_click_page_setting(int type) {
        reporter.post("tv_click_page_setting", "type", type);
    }

    /**
     * 隐私政策页点击事件
     */
    public void tv_click_page_privacy(int type) {
        reporter.post("tv_click_page_privacy", "type", type);
    }

    /**
     * 开启一个场景
     */
    public void tv_excute_scene(String sceneId, String source, int type) {
        // Sends the scene id, its source and type as three key-value pairs in one event.
        reporter.post("tv_excute_scene", "sceneId", sceneId, "source", source, "type", type);
    }
}
