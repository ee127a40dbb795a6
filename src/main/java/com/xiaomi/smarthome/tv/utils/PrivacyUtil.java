/*
 * Reads the stored agree time and skips the upload when there is none or when it equals the time
 * already recorded for this type. Otherwise it posts the type, the time and the device id as an
 * RC4-encrypted smart-home request. Only a successful answer records the time, so after a failure
 * the next call sends the same consent again.
 */
package com.xiaomi.smarthome.tv.utils;

import android.content.Context;
import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.stat.util.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Records the signed-in user's privacy consent in the cloud (POST /v2/user/agree_privacy). Type
 * 101 is the user agreement, 102 the privacy policy. A consent is sent once: the agree time that
 * was sent is kept under key_common_info privacy_upload_{type}.
 */
public class PrivacyUtil {
    private static final String TAG = "PrivacyUtil";
    public static final String PATH_AGREE_PRIVACY = "/v2/user/agree_privacy";

    public static void uploadAgreePrivacy(Context context, final int type) {
        final Context app = context.getApplicationContext();
        final long agreeTime = SharePrefsManager.getSettingLong(app, "key_common_info", "privacy_agree_time", 0);
        // A stored time of 0 or less means no consent yet, and an equal upload record means this
        // exact consent was already sent. Example: agree time 5000 with privacy_upload_101 also at
        // 5000 returns here. If the agree time later becomes 6000, the two values differ and type
        // 101 is sent again.
        if (agreeTime <= 0
                || SharePrefsManager.getSettingLong(app, "key_common_info", "privacy_upload_" + type, 0) == agreeTime) {
            return;
        }
        JSONObject data = new JSONObject();
        // A JSONException leaves in data whatever fields were put before it, and the request is
        // still sent with them.
        try {
            data.put("privacy_type", type);
            data.put("agree_time", agreeTime);
            data.put("device_id", StatUtil.getDeviceId(app));
        } catch (JSONException ignored) {
        }
        NetRequest request = new NetRequest.Builder().method("POST").path(PATH_AGREE_PRIVACY)
                .addQueries(Collections.singletonList(new KeyValuePair("data", data.toString()))).build();
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(app, request, result -> result, Crypto.RC4,
                new AsyncCallback<JSONObject, Error>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The time written here is the one captured before the request, so a
                        // consent that changes while the request is in flight is not marked as
                        // sent.
                        SharePrefsManager.setSettingLong(app, "key_common_info", "privacy_upload_" + type, agreeTime);
                    }

                    @Override
                    public void onFailure(Error error) {
                        Log.e(TAG, "uploadAgreePrivacy " + type + ": " + error);
                    }
                });
    }
}
