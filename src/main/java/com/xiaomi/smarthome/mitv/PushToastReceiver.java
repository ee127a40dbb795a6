/*
 * Turns "complete push content" broadcasts into a toast or a P0 warning window. It parses the
 * content JSON and drops terminal-change pushes. It then reads the body fields, keeping defaults
 * if the body is malformed. A pass-through push with clear_firmware_p0 dismisses the matching P0
 * warning. Otherwise a pass-through push with a model and a title is recorded in statistics and
 * shown only when notifications are enabled and the push is less than a day old. Plain messages
 * become a toast, and four alert types become a P0 warning window.
 */
package com.xiaomi.smarthome.mitv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.TvP0WarningWindowManager;
import com.xiaomi.smarthome.tv.core.device.TermDeviceManager;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.utils.TimeUtils;
import com.xiaomi.smarthome.tv.utils.BusinessUtil;
import com.xiaomi.smarthome.tv.utils.MessageNotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushToastReceiver extends BroadcastReceiver {
    private static final String TAG = "pushp";

    @Override
    public void onReceive(Context context, Intent intent) {
        String roomName = "";
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), "com.xiaomi.smarthome.ACTION_RECEIVE_COMPLETE_PUSH_CONTENT")) {
            String content = intent.getStringExtra("content");
            // Broadcasts with no content are ignored.
            if (!TextUtils.isEmpty(content)) {
                String title = intent.getStringExtra("title");
                String description = intent.getStringExtra("description");
                int passThrough = intent.getIntExtra("passThrough", 0);
                Log.d(TAG, "onReceive: content:" + content + "---passThrough:" + passThrough + "---title:" + title);
                try {
                    JSONObject contentJson = new JSONObject(content);
                    String type = contentJson.optString("type");
                    String body = contentJson.optString("body");
                    // When this returns true the push ends here, before the body is parsed or
                    // anything is shown.
                    if (TermDeviceManager.INSTANCE.isTermChangePush(type, body)) {
                        return;
                    }
                    String model = contentJson.optString("model");
                    // Defaults used when the body or a field is missing; a priority of -1 means
                    // none was given.
                    boolean clearFirmwareP0 = false;
                    String msgId = "";
                    int priority = -1;
                    String did = "";
                    String name = "";
                    String alertType = "";
                    String time = "";
                    String homeName = "";
                    try {
                        JSONObject bodyJson = new JSONObject(body);
                        clearFirmwareP0 = bodyJson.optBoolean("clear_firmware_p0", false);
                        msgId = bodyJson.optString("msgId");
                        priority = bodyJson.optInt("priority", -1);
                        did = bodyJson.optString("did");
                        name = bodyJson.optString("name");
                        alertType = bodyJson.optString("alertType");
                        time = bodyJson.optString("time");
                        String homeRoomExtra = bodyJson.optString("homeRoomExtra");
                        if (!TextUtils.isEmpty(homeRoomExtra)) {
                            JSONObject homeRoomJson = new JSONObject(homeRoomExtra);
                            homeName = homeRoomJson.optString("homeName");
                            roomName = homeRoomJson.optString("roomName");
                        }
                    } catch (Exception e) {
                        // A malformed body or homeRoomExtra is only logged. Fields read before the
                        // failure keep their values and the rest keep their defaults, so
                        // processing goes on.
                        e.printStackTrace();
                    }

                    // Checked before the model and title test, so a dismissal needs neither of
                    // them.
                    if (passThrough == 1 && clearFirmwareP0) {
                        TvP0WarningWindowManager.getInstance().dismissSelectedP0Warning(msgId, false);
                        return;
                    }
                    if (passThrough == 1 && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(title)) {
                        // When the push has no name, the name of the locally known device with
                        // this did is used, if there is one.
                        if (TextUtils.isEmpty(name)) {
                            Device deviceByDid = SmartHomeClient.getDeviceManager().getDeviceByDid(did);
                            if (deviceByDid != null) {
                                name = deviceByDid.getName();
                            }
                        }
                        boolean messageNotificationSetting = MessageNotificationHelper.getMessageNotificationSetting();
                        // Every push with a non-empty alertType counts as a P0 message here,
                        // including types that are not shown later.
                        if (TextUtils.isEmpty(alertType)) {
                            StatHelper.recordReceivePushCommonMsg(did, model);
                        } else {
                            StatHelper.recordReceivePushP0Msg(did, model);
                        }
                        long timediff = BusinessUtil.getTimediff();
                        // Local clock plus the server offset. For example, with an offset of 2000
                        // ms and a local time of 1000000 ms, pushTime defaults to 1002 seconds.
                        long currentTimeMillis = System.currentTimeMillis() + timediff;
                        long pushTime = currentTimeMillis / 1000L;
                        // The push's own time is used only when it is all digits. Otherwise
                        // pushTime stays "now", the distance is 0 and the age check passes.
                        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                            pushTime = Long.parseLong(time);
                        }
                        Log.d(TAG, "getDistanceTime: " + TimeUtils.getDistanceTime(currentTimeMillis / 1000L, pushTime));
                        // only messages younger than one day are shown
                        if (messageNotificationSetting && TimeUtils.getDistanceTime(currentTimeMillis / 1000L, pushTime) < 86400L) {
                            // An empty alertType means a plain message; priority goes to the toast
                            // as parsed, or -1.
                            if (TextUtils.isEmpty(alertType)) {
                                PushToastWindowManager.getInstance(context).showPushMessage(did, model, name, title, priority);
                                return;
                            }
                            // Alert types other than these four produce no window at all.
                            if (!TextUtils.equals(alertType, "break_lock") && !TextUtils.equals(alertType, "gas_leak")
                                    && !TextUtils.equals(alertType, "water_leak") && !TextUtils.equals(alertType, "smoke")) {
                                return;
                            }
                            Log.d(TAG, "\u6536\u5230P0\u6d88\u606f\u4e86----------: ");
                            // The P0 window gets the raw time string, not the computed pushTime.
                            TvP0WarningWindowManager.P0Msg msg = new TvP0WarningWindowManager.P0Msg(msgId, time,
                                    description, title, homeName, roomName, did, model);
                            TvP0WarningWindowManager.getInstance().showP0WarningWindow(context, msg);
                            return;
                        }
                        // Logged both when notifications are off and when the push is a day old or
                        // more.
                        Log.e(TAG, "message notify switch is close");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
