/*
 * Runs a started service whose only job is a small overlay in the top-right corner that shows a
 * step count and can't be touched or focused. Each start request creates the overlay if it is
 * absent, writes the step from the intent and restarts a timer. When the timer fires the service
 * stops itself, and onDestroy removes the overlay and any pending callback.
 */
package com.xiaomi.smarthome.tv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The small step window of the walking pad chosen on its page: WalkingPadHelper starts it with
 * each new step count the page reads, and it closes 30 s after the steps stop changing or when
 * the choice is taken back.
 */
public class WalkingpadLiveService extends Service {
    public static final String EXTRA_STEP = "step";
    /**
     * The idle timeout: 30 seconds in milliseconds.
     */
    static final long TIME_OUT_MILLS = 30 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mWindow;

    /**
     * Starting a service that is already running only delivers another onStartCommand, so repeated
     * calls update one window.
     */
    public static void startService(Context context, int step) {
        context.startService(new Intent(context, WalkingpadLiveService.class).putExtra(EXTRA_STEP, step));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, WalkingpadLiveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The window is added once per service instance, and later starts reuse it.
        if (mWindow == null) {
            WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.walking_pad_frame_width),
                    getResources().getDimensionPixelSize(R.dimen.walking_pad_frame_height),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            param.gravity = Gravity.RIGHT | Gravity.TOP;
            mWindow = LayoutInflater.from(this).inflate(R.layout.view_walking_pad_mini, null);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mWindow, param);
        }
        // A null intent leaves the shown number unchanged, and a missing extra shows 0.
        if (intent != null) {
            ((TextView) mWindow.findViewById(R.id.walking_pad_step)).setText(String.valueOf(intent.getIntExtra(EXTRA_STEP, 0)));
        }
        // Dropping the previous timeout makes the deadline slide: steps at 0 s and at 20 s close
        // the window at 50 s.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(this::stopSelf, TIME_OUT_MILLS);
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending stopSelf so it can't run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mWindow != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mWindow);
            mWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
