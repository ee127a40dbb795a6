/*
 * Runs a detail page's read loop on the main thread through WPHandler. init builds the view before
 * initHandlerAndMessage, so the first read finds the widgets in place. Messages 2 and 4 call
 * getInfo, 5 and 1 pass a read to updateInfo or updateInfoV1 and then schedule the next read, and
 * 3 refills the list data and redraws. resume, pause and destroy start, stop and clear pending
 * reads, and every message is dropped once the page is gone or invalid.
 */
package com.xiaomi.smarthome.tv.device.walkingpad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.tv.device.delegate2.DeviceOperation2;

import java.lang.ref.WeakReference;

/**
 * A walking-pad page: builds its view, then reads the device through WPHandler messages
 * (2 and 4 read, 1 and 5 show a read, 3 fills the list). Each shown read schedules the next one,
 * so the counters follow the pad while the page is open.
 */
public abstract class BaseWalkingPadDetailView extends DeviceOperation2 {
    /**
     * Delay in milliseconds between a shown read and the next read.
     */
    static final long REFRESH_INTERVAL_MILLS = 3000;

    protected WPHandler mWPHandler;

    public BaseWalkingPadDetailView(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initHandlerAndMessage();
    }

    protected abstract void initView();

    protected abstract void initHandlerAndMessage();

    protected abstract void getInfo();

    protected void updateInfoV1(WPInfoBase info) {
    }

    protected void updateInfo(WPInfoBase info) {
    }

    protected void updateListViewInData(WPInfoBase info) {
    }

    protected void changeFocusInData() {
    }

    protected void invalidate() {
    }

    void scheduleRefresh() {
        // Skips scheduling when a read is already queued, so message 5 and resume do not add a
        // second pending read.
        if (mWPHandler != null && !mWPHandler.hasMessages(4)) {
            mWPHandler.sendEmptyMessageDelayed(4, REFRESH_INTERVAL_MILLS);
        }
    }

    @Override
    public void refreshStatus() {
        if (mWPHandler != null) {
            // Drops any delayed read and reads at once, so a value just written shows without
            // waiting 3 s.
            mWPHandler.removeMessages(4);
            mWPHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void resume() {
        scheduleRefresh();
    }

    @Override
    public void pause() {
        if (mWPHandler != null) {
            mWPHandler.removeMessages(4);
        }
    }

    @Override
    public void destroy() {
        if (mWPHandler != null) {
            // A null token removes every pending message and callback, so no read or update runs
            // after destroy.
            mWPHandler.removeCallbacksAndMessages(null);
        }
        super.destroy();
    }

    public static class WPHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished page alive.
         */
        private final WeakReference<BaseWalkingPadDetailView> mView;

        public WPHandler(BaseWalkingPadDetailView view) {
            // Bound to the main looper, so every handled message touches views on the UI thread.
            super(Looper.getMainLooper());
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWalkingPadDetailView view = mView.get();
            if (view == null || !view.isValid()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    view.updateInfoV1((WPInfoBase) msg.obj);
                    view.scheduleRefresh();
                    break;
                case 2:
                case 4:
                    view.getInfo();
                    break;
                case 3:
                    view.updateListViewInData((WPInfoBase) msg.obj);
                    view.invalidate();
                    break;
                case 5:
                    view.updateInfo((WPInfoBase) msg.obj);
                    view.scheduleRefresh();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
