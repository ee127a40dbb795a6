/*
 * HandlerThread whose start also creates a handler on its looper. That handler posts an empty
 * message which reposts itself every two hours, so the queue always holds one pending message
 * while the thread runs.
 */
package com.xiaomi.smarthome.camera.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageHandlerThread extends HandlerThread {

    private static final int MSG_EMPTY_MSG = 1;
    private Handler mHandler;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours and well within int range.
     */
    private static final int DUR_TIME = 2 * 60 * 60 * 1000;

    public MessageHandlerThread(String name) {
        super(name);
    }

    public MessageHandlerThread(String name, int i) {
        super(name, i);
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public synchronized void start() {
        super.start();
        // init needs the looper, and getLooper waits until the started thread has made it, so init
        // must follow super.start().
        init();
    }

    void init() {
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                mHandler.sendEmptyMessageDelayed(MSG_EMPTY_MSG, DUR_TIME);
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_EMPTY_MSG, DUR_TIME);
    }
}
