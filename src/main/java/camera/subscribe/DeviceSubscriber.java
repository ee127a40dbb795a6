/*
 * Keeps a camera device's property subscription alive and manages a timed panel subscription
 * through the host. It uses a dedicated HandlerThread whose SubscribeHandler replays calls.
 * renewSubscription subscribes every property key and queues message 1, which calls
 * renewSubscription again, so renewal repeats until cancelPendingMessages clears the queue and
 * quits the looper. subscribePanel stores its property and timeout so that message 3 can
 * resubscribe with them when the timeout elapses. Listeners are notified from the handler thread
 * when pushed updates arrive as message 2.
 */
package camera.subscribe;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.sylanor.AVHostHolder;
import app.sylanor.PanelSubscribeCallback;

import com.xiaomi.CameraDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DeviceSubscriber {
    static final String TAG = "e";
    CameraDevice device;
    /**
     * The last panel property and timeout, read by SubscribeHandler when message 3 fires.
     */
    String propName;
    int timeoutMinutes;
    /**
     * This is null after cancelPendingMessages, and getHandler then starts a fresh thread on
     * demand.
     */
    private Handler handler = null;
    /**
     * SubscribeHandler iterates this list on the handler thread for each pushed update.
     */
    List<PropertyListener> listeners = new ArrayList<>();

    public interface PropertyListener {
        void onPropertiesChanged(CameraDevice cameraDevice, HashSet<String> hashSet);
    }

    public DeviceSubscriber(CameraDevice cameraDevice) {
        this.device = cameraDevice;
        HandlerThread handlerThread = new HandlerThread("subscribe_thread");
        handlerThread.start();
        this.handler = new SubscribeHandler(this, handlerThread.getLooper());
    }

    /**
     * Drops pending renewals (1) and panel resubscriptions (3) before stopping the thread.
     */
    public void cancelPendingMessages() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            // The thread is stopped as well; the next renewal or panel call starts a new one.
            this.handler.getLooper().quit();
            this.handler = null;
        }
    }

    private Handler getHandler() {
        if (this.handler == null) {
            HandlerThread handlerThread = new HandlerThread("subscribe_thread");
            handlerThread.start();
            this.handler = new SubscribeHandler(this, handlerThread.getLooper());
        }
        return this.handler;
    }

    public void renewSubscription() {
        if (this.device == null || this.device.getDid() == null) {
            return;
        }
        // The next renewal is queued 180000 ms (3 minutes) ahead, before the host call.
        getHandler().sendEmptyMessageDelayed(1, 180000L);
        AVHostHolder.getHost().subscribeDevice(this.device.getDid(), 0, this.device.getCameraProperties().getPropertyKeys(), 3, null);
    }

    public void subscribePanel(String propName, int timeoutMinutes, PanelSubscribeCallback callback) {
        if (this.device == null || this.device.getDid() == null || TextUtils.isEmpty(propName) || timeoutMinutes <= 0) {
            return;
        }
        this.propName = propName;
        this.timeoutMinutes = timeoutMinutes;
        Message message = Message.obtain();
        message.what = 3;
        message.obj = callback;
        // Removing earlier message 3 instances keeps only one pending panel resubscription,
        // carrying the latest callback.
        getHandler().removeMessages(3);
        // Minutes become milliseconds, e.g. 5 → 300000 ms.
        getHandler().sendMessageDelayed(message, timeoutMinutes * 60 * 1000);
        List<String> keys = new ArrayList<>();
        keys.add(propName);
        AVHostHolder.getHost().subscribeDeviceForPanel(this.device.getDid(), 0, keys, timeoutMinutes, callback);
    }

    /**
     * Any queued message 3 remains, so a scheduled resubscription still fires unless
     * cancelPendingMessages runs.
     */
    public void unsubscribePanel(String propName, String subscribeId) {
        if (this.device == null || this.device.getDid() == null || TextUtils.isEmpty(propName) || TextUtils.isEmpty(subscribeId)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        keys.add(propName);
        AVHostHolder.getHost().unSubscribeDeviceForPanel(this.device.getDid(), 0, keys, subscribeId);
    }
}
