/*
 * Builds camera statistics as JSON parameter objects and posts each one through a single
 * StatReporter created for the "camera" category. Each event method fills model and did, adds its
 * own fields, and calls postToDeveloper with a fixed key, a null second argument and an empty last
 * argument. A JSONException while filling is only printed, and the partly filled object is still
 * posted. The source field is either passed in by the caller or, for the two timing events, chosen
 * from the client's MITV mode.
 */
package com.xiaomi.smarthome.stat;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.stat.report.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatCamera {
    public static final String STAT_SOURCE_MITV = "mitv";
    public static final String STAT_SOURCE_XIAOAI = "xiaoai";
    private static final String KEY_CAMERA_CONNECT_TIME = "camera_connect_time";
    private static final String KEY_DOORBELL_RES_TIME = "ring_wakeup_time";
    private static final String KEY_OPEN = "open";
    private static final String KEY_PLAY_FAILED = "play_failed";
    private static final String KEY_PLAY_SUCCESS = "play_success";
    /**
     * One reporter per instance, shared by every method, so all events here go out under the
     * "camera" category.
     */
    private StatReporter reporter = new StatReporter("camera");

    public StatCamera() {
    }

    public void camera_connect_time(String model, String did, long time) {

        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("model", model);
            paramsJsonObject.put("did", did);
            // MITV mode reports "mitv"; any other mode reports "xiaoai".
            paramsJsonObject.put("source", SmartHomeClient.isMitvMode() ? STAT_SOURCE_MITV : STAT_SOURCE_XIAOAI);
            paramsJsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_CAMERA_CONNECT_TIME, null, paramsJsonObject, "");
    }

    /**
     * Reports doorbell ring wake-up timing under the ring_wakeup_time key; the trace id and the
     * s_time, c_time and time values are sent exactly as given, with nothing computed here.
     */
    public void doorbell_res_time(String model, String did, String traceId, long sTime, long cTime, long time) {

        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("model", model);
            paramsJsonObject.put("did", did);
            paramsJsonObject.put("source", SmartHomeClient.isMitvMode() ? STAT_SOURCE_MITV : STAT_SOURCE_XIAOAI);
            paramsJsonObject.put("trace_id", traceId);
            paramsJsonObject.put("s_time", sTime);
            paramsJsonObject.put("c_time", cTime);
            paramsJsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_DOORBELL_RES_TIME, null, paramsJsonObject, "");
    }

    /**
     * Posts caller-built JSON under a caller-chosen key with no fields added, so the caller owns
     * both the key and the payload shape.
     */
    public void monitor(String key, JSONObject json) {
        reporter.postToDeveloper(key, null, json, "");
    }

    public void open(String model, String did, String source, boolean isPlaying, String traceId) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("model", model);
            paramsJsonObject.put("did", did);
            paramsJsonObject.put("source", source);
            paramsJsonObject.put("is_playing", isPlaying);
            // A null or empty trace id leaves trace_id out of the payload instead of sending an
            // empty value, so receivers must treat the field as optional.
            if (!TextUtils.isEmpty(traceId)) {
                paramsJsonObject.put("trace_id", traceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_OPEN, null, paramsJsonObject, "");
    }

    public void play_failed(String model, String did, String videoTypeCode, int errorCode, String traceId) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("model", model);
            paramsJsonObject.put("did", did);
            // The video type code is stored under the source key, the same key open uses for its
            // caller-given source.
            paramsJsonObject.put("source", videoTypeCode);
            paramsJsonObject.put("error_code", errorCode);
            if (!TextUtils.isEmpty(traceId)) {
                paramsJsonObject.put("trace_id", traceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_PLAY_FAILED, null, paramsJsonObject, "");
    }

    public void play_success(String model, String did, String videoTypeCode, String traceId) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("model", model);
            paramsJsonObject.put("did", did);
            paramsJsonObject.put("source", videoTypeCode);
            if (!TextUtils.isEmpty(traceId)) {
                paramsJsonObject.put("trace_id", traceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reporter.postToDeveloper(KEY_PLAY_SUCCESS, null, paramsJsonObject, "");
    }
}
