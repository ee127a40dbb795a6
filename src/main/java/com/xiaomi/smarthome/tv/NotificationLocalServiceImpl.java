/*
 * Receives a notification from a nearby device and pulls the device id and the other fields out of
 * its JSON extra message. It rebroadcasts them inside this app as a doorbell intent, then answers
 * the sender with code 0, or with -1 and a reason.
 */
package com.xiaomi.smarthome.tv;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.idm.service.iot.proto.NotificationLocalServiceProto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV's notification-local IDM service, registered by IdmManager. A device nearby sends a
 * notification whose extra message is JSON {did, status, timestamp, traceId}; it is handed on as
 * the doorbell broadcast that MiTVBroadcastReceiver turns into the doorbell window.
 */
public class NotificationLocalServiceImpl extends NotificationLocalService.Skeleton {
    public static final String UUID = "smarthome-tv-notification-local";
    static final String ACTION_DOORBELL_DID = "com.xiaomi.smarthome.ACTION_DOORBELL_DID";

    private final Context mContext;

    public NotificationLocalServiceImpl(Context context, String bindKey) {
        super(bindKey, UUID);
        mContext = context.getApplicationContext();
    }

    @Override
    public NotificationLocalServiceProto.NotificationLocalResponse sendNotificationMessage(
            int notificationType, String deviceType, String extraMessage) {
        String did;
        JSONObject extra;
        try {
            extra = new JSONObject(extraMessage);
            // optString gives an empty string for a missing key, so a message without did reaches
            // the empty check below instead of failing here.
            did = extra.optString("did");
        } catch (JSONException e) {
            // Malformed JSON is answered with -1, and nothing is broadcast.
            return new NotificationLocalServiceProto.NotificationLocalResponse(-1, "bad extra message");
        }
        if (TextUtils.isEmpty(did)) {
            return new NotificationLocalServiceProto.NotificationLocalResponse(-1, "no did");
        }
        // setPackage limits delivery to receivers in this app. A missing status falls back to the
        // notification type as text, so type 2 gives status "2". A missing timestamp falls back to
        // the current time in milliseconds.
        Intent intent = new Intent(ACTION_DOORBELL_DID).setPackage(mContext.getPackageName())
                .putExtra("doorbell_did", did)
                .putExtra("doorbell_status", extra.optString("status", String.valueOf(notificationType)))
                .putExtra("doorbell_timestamp", extra.optString("timestamp", String.valueOf(System.currentTimeMillis())))
                .putExtra("traceId", extra.optString("traceId"));
        mContext.sendBroadcast(intent);
        return new NotificationLocalServiceProto.NotificationLocalResponse(0, "ok");
    }
}
