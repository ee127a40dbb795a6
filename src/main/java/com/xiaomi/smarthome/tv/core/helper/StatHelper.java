/*
 * Sends the TV app's statistics events through one StatReporter created by init. Every record
 * method becomes a call to post with an event key and alternating name and value arguments. Events
 * recorded before init are dropped, not queued.
 */
package com.xiaomi.smarthome.tv.core.helper;

import com.xiaomi.smarthome.stat.report.StatReporter;

/**
 * The TV app's own statistics events; on only after init (mainland builds).
 */
public class StatHelper {
    /**
     * Null until init. It is read without the lock, so post copies it to a local before using it.
     */
    private static StatReporter sReporter;

    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls create only one
     * reporter under the "tv" name.
     */
    public static synchronized void init() {
        if (sReporter == null) {
            sReporter = new StatReporter("tv");
        }
    }

    /**
     * kv holds pairs in order, name then value. For example, recordOpenCamera("1", "m", "list",
     * true) posts open_camera with did=1, model=m, from=list and shared=true.
     */
    private static void post(String key, Object... kv) {
        StatReporter reporter = sReporter;
        if (reporter != null) {
            reporter.post(key, kv);
        }
    }

    /**
     * The key is the event and category becomes its single pair, which reverses the argument
     * order.
     */
    public static void recordEvent(String category, String key) {
        post(key, "category", category);
    }

    public static void recordEnterApp() {
        // Posts with no pairs, so kv is an empty array.
        post("enter_app");
    }

    public static void recordRefreshByMenu() {
        post("refresh_by_menu");
    }

    public static void recordWalkingpadOPStatus(String did, String model, boolean open) {
        // Booleans go into kv as boxed values, alongside the strings.
        post("walkingpad_op_status", "did", did, "model", model, "open", open);
    }

    public static void recordPageStart(android.content.Context context, String page) {
        post("page_start", "page", page);
    }

    public static void recordPageEnd(android.content.Context context, String page) {
        post("page_end", "page", page);
    }

    /**
     * Posts the same page_start event as recordPageStart; the activity itself is not sent.
     */
    public static void onPageStart(android.app.Activity activity, String page) {
        post("page_start", "page", page);
    }

    public static void onPageEnd() {
        post("page_end");
    }

    public static void recordOpenCamera(String did, String model, String from, boolean shared) {
        post("open_camera", "did", did, "model", model, "from", from, "shared", shared);
    }

    public static void recordOpenCameraList(String from) {
        post("open_camera_list", "from", from);
    }

    public static void recordOpenCameraEveryWhere(String from) {
        post("open_camera_everywhere", "from", from);
    }

    public static void recordCameraActionEvent(String action) {
        post("camera_action", "action", action);
    }

    public static void recordCameraDirectionControl(String did, String model) {
        post("camera_direction_control", "did", did, "model", model);
    }

    public static void recordCameraPwdInputEvent(String did, String model) {
        post("camera_pwd_input", "did", did, "model", model);
    }

    public static void recordCameraPip(String source, String action) {
        post("camera_pip", "source", source, "action", action);
    }

    public static void recordCameraPipEvent(String did, String model, boolean open, String source) {
        post("camera_pip_event", "did", did, "model", model, "open", open, "source", source);
    }

    public static void recordOpenDoorbellWindow(String did, String model) {
        post("doorbell_window_open", "did", did, "model", model);
    }

    public static void recordBackDoorbellWindow(String did, String model) {
        post("doorbell_window_back", "did", did, "model", model);
    }

    public static void recordEnterDoorbellFullscreen(String did, String model) {
        post("doorbell_fullscreen", "did", did, "model", model);
    }

    public static void recordReceivePushCommonMsg(String did, String model) {
        post("push_common_msg", "did", did, "model", model);
    }

    public static void recordReceivePushP0Msg(String did, String model) {
        post("push_p0_msg", "did", did, "model", model);
    }
}
