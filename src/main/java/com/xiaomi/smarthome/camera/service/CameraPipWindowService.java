/*
 * Foreground service that takes a device and a type from its start intent and opens a
 * picture-in-picture player for a camera or a doorbell. onCreate puts the service in the
 * foreground with a blank notification, as a service started through startForegroundService must.
 * onStartCommand then reads the bundle. Camera requests go to CameraPipWindowManager, and whether
 * play started is broadcast back. Doorbell requests go to DoorbellFloatWindowManager with a
 * timestamp normalised to milliseconds.
 */
package com.xiaomi.smarthome.camera.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.xiaomi.smarthome.camera.CameraPipWindowManager;
import com.xiaomi.smarthome.camera.doorbell.DoorbellFloatWindowManager;
import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;

public class CameraPipWindowService extends Service {
    /**
     * Bundle keys read in onStartCommand; YiCameraAppUtil.startPipWindow writes the same keys.
     */
    public static final String DEVICE_STAT = "device_stat";
    public static final String DEVICE_TRACE_ID = "trace_id";
    public static final String DEVICE_TYPE = "type";
    public static final int TYPE_PIP_CAMERA = 1; // 摄像机
    public static final int TYPE_PIP_DOORBELL = 2; //门铃
    public static final String DEVICE_SOURCE = "source";
    private static final String TAG = "CameraPipWindowService";
    public static final String DOORBELL_TIMESTAMP = "doorbell_timestamp";
    public static final String DOORBELL_RECEIVER_TIME = "doorbell_receiver_time";

    @Override
    public void onCreate() {
        super.onCreate();
        int notifyId = 1;
        // From Android O a notification needs a channel, so one is created and the notification is
        // built on it. Older releases use a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId= "mitv_channel";
            String channelName = "MiTv Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel= new NotificationChannel(channelId,channelName,importance);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setContentTitle("");
            notificationBuilder.setContentText("");
            // Notification id 1 is used on both paths.
            startForeground(notifyId, notificationBuilder.build());
        }else{
            startForeground(notifyId, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, returns START_NOT_STICKY without
        // doing anything.
        if(intent==null)return START_NOT_STICKY;
        // Every failure below, including a missing bundle or DeviceStat, is caught and printed, so
        // the method still returns normally.
        try{
            Bundle bundle=intent.getExtras();
            DeviceStat deviceStat = bundle.getParcelable(DEVICE_STAT);
            // A missing type reads as 0, matches neither branch, and starts nothing.
            int deviceType = bundle.getInt(DEVICE_TYPE);
            if(deviceType == TYPE_PIP_CAMERA){
                String source = bundle.getString(DEVICE_SOURCE);
                StatHelper.recordCameraPipEvent(deviceStat.did, deviceStat.model,true,source);
                boolean startPlay = CameraPipWindowManager.getInstance().startPlayCamera(deviceStat, source);
                // The result goes out only as a local in-process broadcast; listeners read the
                // boolean extra "result".
                Intent resultIntent = new Intent("com.xiaomi.smarthome.camera.pip");
                resultIntent.putExtra("result", startPlay);
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

            }else if(deviceType == TYPE_PIP_DOORBELL){
                String source = bundle.getString(DEVICE_SOURCE);
                String traceId = bundle.getString(DEVICE_TRACE_ID);
                String doorbellTimestampStr=bundle.getString(DOORBELL_TIMESTAMP);
                long receiver_time=bundle.getLong(DOORBELL_RECEIVER_TIME,0);
                // The receive time, 0 if absent, is the fallback when the timestamp string is
                // empty or does not parse.
                long doorbellTimestamp=receiver_time;
                if(!TextUtils.isEmpty(doorbellTimestampStr)){
                    try{
                        // Parsing happens before scaling, so if it throws, the fallback receive
                        // time is kept. A 13-character millisecond value such as 1700000000000
                        // passes through with factor 1.
                        doorbellTimestamp=Long.parseLong(doorbellTimestampStr.trim());
                        // A 10-character string is treated as seconds and scaled to milliseconds:
                        // "1700000000" becomes 1700000000000. The length is taken after trimming.
                        doorbellTimestamp*=doorbellTimestampStr.trim().length()==10?1000:1;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                DoorbellFloatWindowManager.getInstance().startPlayDoorbellVideo(deviceStat,traceId,doorbellTimestamp,receiver_time,source);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The base class result is returned for every intent that gets this far.
        return super.onStartCommand(intent, flags, startId);
    }
}
