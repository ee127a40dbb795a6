// Stand-in for the MiTV advertise system app's sync service: a registered callback is answered with its advert id; reports are kept.
package com.xiaomi.mitv.advertise.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService;
import com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseServiceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MIUIADSyncService extends Service {
    public static final String ACTION = "com.xiaomi.mitv.advertise.common.MIUIADSyncService";
    public static final String PACKAGE = "com.xiaomi.mitv.advertise";

    /** Reports received, as "show|click|event:id:info". */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    private final IMiTVAdvertiseService.Stub mBinder = new IMiTVAdvertiseService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int registerCallback(int requestId, IMiTVAdvertiseServiceCallback call) throws RemoteException {
            // The advert rows live in the provider; the client reads the row of this id.
            call.onResult(requestId);
            return 0;
        }

        @Override
        public void reportEvent(int eventType, String extraInfo) {
            REPORTS.add("event:" + eventType + ":" + extraInfo);
        }

        @Override
        public void reportClick(int msgId, String adInfo) {
            REPORTS.add("click:" + msgId + ":" + adInfo);
        }

        @Override
        public void reportShow(int requestId, String adInfo) {
            REPORTS.add("show:" + requestId + ":" + adInfo);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
