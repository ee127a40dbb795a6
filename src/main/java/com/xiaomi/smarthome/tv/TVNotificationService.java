/*
 * Bound service that hands clients a Messenger. A message with what 0 stores its replyTo Messenger
 * in the handler; other codes are ignored.
 */
package com.xiaomi.smarthome.tv;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * 电视大屏通知提醒的service
 */
@Deprecated
public class TVNotificationService extends Service {

    Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused after that, so every client reaches the same
        // handler and its stored replyMessenger.
        if (messenger == null) {
            messenger = new Messenger(new MessengerHandler());
        }
        return messenger.getBinder();
    }

    static class MessengerHandler extends Handler {
        Messenger replyMessenger;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    replyMessenger = msg.replyTo;
                    break;
            }
        }
    }
}
