/*
 * Runs the TV's bound Android service, whose binder is a `TVServiceManager`. `onCreate` promotes
 * the service to the foreground with a blank notification, creating a notification channel first
 * where the platform requires one.
 */
package com.xiaomi.smarthome.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class SmartHomeTvService extends Service {

    private static final String TAG = "SmartHomeTvService";
    /**
     * One binder per service instance: every `onBind` returns this same object, so all bound
     * clients share its state and thread pool.
     */
    TVServiceManager mSmartHomeTvServiceImpl = new TVServiceManager();

    public SmartHomeTvService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mSmartHomeTvServiceImpl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        try{
            // Notification channels exist only from API 26, and from then on a notification must
            // name one.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "mitv_channel";
                NotificationChannel  channel = new NotificationChannel (CHANNEL_ID,
                        "MiTv Channel", NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                // Title and text are left empty; the notification exists only to satisfy the
                // foreground requirement.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
                notification.setContentTitle("");
                notification.setContentText("");
                Notification notif = notification.build();
                // The three-argument `startForeground` with a service type is available only from
                // API 29.
                if (Build.VERSION.SDK_INT >= 29) {
                    // From SDK 34 a foreground service names its type, as the manifest declares it.
                    startForeground(1, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                } else {
                    startForeground(1, notif);
                }
            }else{
                // Before API 26 a bare `Notification` is enough to start in the foreground.
                startForeground(1, new Notification());
            }
        }catch (Exception e){
            // Any failure to go foreground is only printed. The service still runs, bound but not
            // in the foreground.
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

}
