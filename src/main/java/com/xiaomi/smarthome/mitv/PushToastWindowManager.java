/*
 * Queues push messages and shows them one at a time in a PushToastWindow. showPushMessage hands
 * each message to the main looper, where it joins a priority queue, and showNext shows it if no
 * window is up. The window's callback clears mShowing and shows the next message. The queue,
 * sequence counter and shown window are only changed on the main thread.
 */
package com.xiaomi.smarthome.mitv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

import java.util.PriorityQueue;

/**
 * Shows the push messages one at a time as a slide-in toast window, each for a few seconds; a higher
 * priority waits less.
 */
public class PushToastWindowManager {
    static final long SHOW_MS = 5000;
    private static PushToastWindowManager sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PriorityQueue<Message> mQueue = new PriorityQueue<>();
    private PushToastWindow mShowing;
    private long mSeq;

    private static final class Message implements Comparable<Message> {
        final String did, model, name, title;
        final int priority;
        final long seq;

        Message(String did, String model, String name, String title, int priority, long seq) {
            this.did = did;
            this.model = model;
            this.name = name;
            this.title = title;
            this.priority = priority;
            this.seq = seq;
        }

        @Override
        public int compareTo(Message o) {
            // Higher priority sorts first, and equal priorities keep arrival order by seq, so
            // priorities 1 (seq 3), 2 (seq 4) and 1 (seq 5) show as seq 4, 3, 5.
            return priority != o.priority ? Integer.compare(o.priority, priority) : Long.compare(seq, o.seq);
        }
    }

    private PushToastWindowManager(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized PushToastWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushToastWindowManager(context);
        }
        return sInstance;
    }

    public void showPushMessage(String did, String model, String name, String title, int priority) {
        mHandler.post(() -> {
            mQueue.add(new Message(did, model, name, title, priority, mSeq++));
            showNext();
        });
    }

    public boolean isShowing() {
        return mShowing != null && mShowing.isToastShowing();
    }

    private void showNext() {
        if (mShowing != null || mQueue.isEmpty()) {
            return;
        }
        Message m = mQueue.poll();
        View view = LayoutInflater.from(mContext).inflate(R.layout.push_toast_view, null);
        ((TextView) view.findViewById(R.id.push_toast_name)).setText(m.name);
        ((TextView) view.findViewById(R.id.push_toast_title)).setText(m.title);
        PushToastWindow window = new PushToastWindow(mContext, () -> {
            mShowing = null;
            showNext();
        });
        mShowing = window;
        // If the window cannot be shown, nothing is marked as showing, and queued messages wait
        // for the next showPushMessage call.
        if (!window.show(view)) {
            mShowing = null;
            return;
        }
        // Each shown window is dismissed after SHOW_MS, which is 5 seconds.
        mHandler.postDelayed(window::dismiss, SHOW_MS);
    }
}
