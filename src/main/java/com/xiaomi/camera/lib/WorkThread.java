/*
 * Runs a minimum-priority loop: prepare once, then doWork repeatedly while the volatile running
 * flag stays set, then cleanup. start sets the flag before starting the thread, and requestStop
 * clears it.
 */
package com.xiaomi.camera.lib;

import android.util.Log;

public abstract class WorkThread extends Thread {

    protected volatile boolean running = false;

    public WorkThread(String name) {
        super(name);
        setPriority(MIN_PRIORITY);
    }

    @Override
    public void run() {
        prepare();
        while (running) {
            try {
                // An interrupt from requestStop ends a blocked doWork here, and the loop then sees
                // running false. Other errors are logged, and the loop keeps going.
                doWork();
            } catch (InterruptedException ignored) {
                //消息线程在此中断
            } catch (Throwable t) {
                Log.e("thread", "[Thread error]" + getName(), t);
            }
        }
        cleanup();
        Log.e("thread", "[Thread quit]" + getName());
    }

    @Override
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public synchronized void requestStop() {
        if (running) {
            running = false;
            interrupt();
        }
    }

    protected abstract void prepare();

    protected abstract int doWork() throws InterruptedException;

    protected abstract void cleanup();
}
