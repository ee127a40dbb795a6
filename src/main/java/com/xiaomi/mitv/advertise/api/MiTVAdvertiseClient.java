/*
 * Gives an app a client for the advertising service. init binds to the service by intent, and the
 * anonymous ServiceConnection stores the resulting interface and tells the listener when the link
 * comes up or goes down. Message pushes hand the list to a MiTVAdvertiseClientCallback and then
 * either register it with the service or, when not connected, deliver the messages through it
 * directly. Report calls are forwarded on fresh threads so the blocking binder call stays off the
 * caller's thread. doPurchaseWithFlags turns a purchase description string into an activity
 * launch.
 */
package com.xiaomi.mitv.advertise.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mitv.advertise.aidl.IMiTVAdvertiseService;

import java.net.URLDecoder;
import java.util.List;

public class MiTVAdvertiseClient {
    /**
     * Created once per client and passed to the service as the binder callback in pushMessages.
     */
    private final MiTVAdvertiseClientCallback callback;
    private Context context;
    /**
     * Assigned only by init from bindService's result and never cleared, so after one successful
     * bind init does not bind again, even after a disconnect.
     */
    private boolean bound;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every service call
     * checks it first.
     */
    private IMiTVAdvertiseService service = null;
    private final OnAdvertiseListener listener;
    private boolean connected = false;
    /**
     * Becomes true after the first init that passes its guard, whatever the bind result, and lets
     * pushMessages retry init.
     */
    private boolean bindAttempted = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // asInterface gives the local object if the service runs in this process, and a Proxy
            // otherwise.
            MiTVAdvertiseClient.this.service = IMiTVAdvertiseService.Stub.asInterface(binder);
            MiTVAdvertiseClient.this.connected = true;
            if (listener != null) {
                listener.onConnectionChanged(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MiTVAdvertiseClient.this.service = null;
            MiTVAdvertiseClient.this.connected = false;
            if (MiTVAdvertiseClient.this.listener != null) {
                MiTVAdvertiseClient.this.listener.onConnectionChanged(false);
            }
        }
    };

    public MiTVAdvertiseClient(Context context, OnAdvertiseListener listener) {
        Log.i("MiTVAdvertiseClient", "MiTVAdvertiseClient");
        // The application context is kept for binding and for later startActivity calls, while the
        // callback receives the context exactly as passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        MiTVAdvertiseClientCallback callback = new MiTVAdvertiseClientCallback(this, listener, context);
        this.callback = callback;
    }

    public void init() {
        Log.d("MiTVAdvertiseClient", "enter init");
        // Does nothing when already connected, when a bind has succeeded, or when there is no
        // context, so repeated calls do not stack bindings.
        if (!this.connected && !this.bound && this.context != null) {
            Intent intent = new Intent("com.xiaomi.mitv.advertise.common.MIUIADSyncService");
            // setPackage makes the service intent explicit, which bindService needs.
            intent.setPackage("com.xiaomi.mitv.advertise");
            this.bound = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (this.bound) {
                Log.i("MiTVAdvertiseClient", "Bind MiTVAdvertiseService success");
            } else {
                Log.e("MiTVAdvertiseClient", "Bind MiTVAdvertiseService failed!");
                this.context.unbindService(this.serviceConnection);
                // After a failed bind onServiceConnected will not fire, so the listener is told
                // false right away.
                if (this.listener != null) {
                    this.listener.onConnectionChanged(false);
                }
            }

            this.bindAttempted = true;
        }
    }

    public void pushMessages(int msgId, List<AdvertiseMessage> messages) {
        // Any exception, including a RemoteException from registerCallback, is printed and
        // swallowed, and the caller gets no signal of failure.
        try {
            // The messages are stored on the callback first, so they are in place whichever branch
            // runs below.
            this.callback.setPendingMessages(messages);
            if (this.service != null) {
                // With a service, msgId 5 or 10 only reports success to the callback, msgId 2
                // reports success and then registers, and any other id only registers. For
                // example, msgId 7 goes straight to registerCallback(7, callback), and its int
                // result is ignored.
                if (msgId != 5 && msgId != 10) {
                    if (msgId == 2) {
                        this.callback.onCommandResult(msgId, true);
                    }

                    this.service.registerCallback(msgId, this.callback);
                } else {
                    this.callback.onCommandResult(msgId, true);
                }
            } else {
                // Without a service, a bind is retried only if init ran before, and the messages
                // are delivered through the callback at once instead of waiting for the
                // connection.
                if (this.bindAttempted) {
                    this.init();
                }

                this.callback.onMessages(messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean doPurchase(String desc, Activity activity) {
        boolean retValue = doPurchaseWithFlags(desc, activity, 0);
        Log.i("MiTVAdvertiseClient", "doPurchase with activity, extraInfo = " + desc + " retValue = " + retValue);

        return retValue;
    }

    public boolean doPurchaseWithFlags(String desc, Activity activity, int flags) {
        boolean retValue = false;

        try {
            Intent intent = Intent.parseUri(desc, 0);
            String productId = intent.getStringExtra("intent.shop.productid");
            if (productId != null && !TextUtils.isEmpty(productId) && productId.startsWith("mitv://")) {
                Uri uri = Uri.parse(productId);
                String typeString = uri.getQueryParameter("type");
                // type "0" is not handled here
                if (typeString == null || !typeString.equals("0")) {
                    String intentString = uri.getQueryParameter("intent");
                    Log.e("MiTVAdvertiseClient", "intentString = " + intentString);
                    String dataString = uri.getQueryParameter("data");
                    Log.e("MiTVAdvertiseClient", "origin dataString = " + dataString);
                    String dataStringDecoded = null;
                    if (dataString != null) {
                        dataStringDecoded = URLDecoder.decode(dataString, "UTF-8");
                    }

                    Log.e("MiTVAdvertiseClient", "dataStringDecoded = " + dataStringDecoded);
                    // With both intent and data present, a new intent is built: the show_page
                    // value targets a fixed activity class and any other value becomes the action.
                    // Otherwise the parsed intent itself is launched.
                    if (intentString != null && dataStringDecoded != null) {
                        Intent intentNew = new Intent();
                        if (intentString.equals("com.duokan.duokantv.show_page")) {
                            intentNew.setClassName("com.duokan.duokantv", "com.duokan.duokantv.MainActivity");
                        } else {
                            intentNew.setAction(intentString);
                        }

                        // The extra holds the data parameter as read from the URI; the decoded
                        // copy is only used to choose this branch.
                        intentNew.putExtra("data", dataString);
                        Log.e("MiTVAdvertiseClient", "StartActivity!!!");
                        // setFlags replaces any existing flags before the second flag is ORed in,
                        // and the caller's flags are not applied on this path.
                        intentNew.setFlags(268435456);
                        intentNew.addFlags(67108864);
                        if (activity == null) {
                            this.context.startActivity(intentNew);
                        } else {
                            activity.startActivity(intentNew);
                        }
                    } else if (activity == null) {
                        intent.setFlags(268435456);
                        intent.addFlags(67108864);
                        // On the fallback paths the caller's flags are ORed in after the two fixed
                        // flags, so they combine rather than replace.
                        intent.addFlags(flags);
                        this.context.startActivity(intent);
                    } else {
                        intent.setFlags(268435456);
                        intent.addFlags(67108864);
                        intent.addFlags(flags);
                        activity.startActivity(intent);
                    }

                    retValue = true;
                }
            }
        } catch (Exception e) {
        }

        Log.i("MiTVAdvertiseClient", "doPurchase with activity, extraInfo = " + desc + " retValue = " + retValue);

        return retValue;
    }

    public void reportEvent(int eventType, String extraInfo) {
        // Reports are dropped without notice while no service is connected.
        if (this.service != null) {
            (new Thread() {
                @Override
                public void run() {
                    try {
                        MiTVAdvertiseClient.this.service.reportEvent(eventType, extraInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    public void reportClick(int msgId, String adInfo) {
        // Same pattern as reportEvent: dropped when not connected, otherwise sent on a new thread
        // with failures printed.
        if (this.service != null) {
            (new Thread() {
                @Override
                public void run() {
                    try {
                        MiTVAdvertiseClient.this.service.reportClick(msgId, adInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    public void reportShow(int requestId, String adInfo) {
        // Same pattern as reportEvent: dropped when not connected, otherwise sent on a new thread
        // with failures printed.
        if (this.service != null) {
            (new Thread() {
                @Override
                public void run() {
                    try {
                        MiTVAdvertiseClient.this.service.reportShow(requestId, adInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    public static class AdvertiseMessage {
        public String title;
        public byte[] payload;
        public long timestamp = 0L;
        public boolean visible = false;
    }

    /**
     * Implemented by the app; onConnectionChanged fires on connect, on disconnect and after a
     * failed bind in init.
     */
    public interface OnAdvertiseListener {
        void onMessages(List<AdvertiseMessage> messages);

        void onConnectionChanged(boolean isConnected);
    }
}
