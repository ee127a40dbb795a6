/*
 * Keeps at most one full-screen alarm overlay as a singleton. Showing a message removes any
 * current overlay, inflates a new view filled from the message, adds it to the window manager and
 * records the message. The overlay goes away on OK or Back, or when a caller names the shown
 * message id. mView and mShowing are set together and cleared together, so getShowingMsg returns
 * null whenever no overlay was added.
 */
package com.xiaomi.smarthome.tv;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The full-screen warning of an alarm push (lock broken, gas, water leak, smoke): shown over everything
 * until OK or Back, or until a push clears that message.
 */
public class TvP0WarningWindowManager {
    private static final TvP0WarningWindowManager sInstance = new TvP0WarningWindowManager();
    private WindowManager mWindowManager;
    private View mView;
    /**
     * Holds the message on screen, or null; dismissSelectedP0Warning matches its msgId.
     */
    private P0Msg mShowing;

    public static class P0Msg {
        public final String msgId, time, description, title, homeName, roomName, did, model;

        public P0Msg(String msgId, String time, String description, String title, String homeName,
                     String roomName, String did, String model) {
            this.msgId = msgId;
            this.time = time;
            this.description = description;
            this.title = title;
            this.homeName = homeName;
            this.roomName = roomName;
            this.did = did;
            this.model = model;
        }
    }

    public static TvP0WarningWindowManager getInstance() {
        return sInstance;
    }

    public P0Msg getShowingMsg() {
        return mShowing;
    }

    /** A newer warning replaces the one on screen. */
    public void showP0WarningWindow(Context context, P0Msg msg) {
        // The old overlay and its state are cleared first, so a failed add below leaves nothing
        // recorded as showing.
        dismiss();
        Context app = context.getApplicationContext();
        mWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The place line shows the home name alone when the room name is empty; otherwise it shows
        // the home and room separated by a space.
        View view = LayoutInflater.from(app).inflate(R.layout.p0_warning_view, null);
        ((TextView) view.findViewById(R.id.p0_title)).setText(msg.title);
        ((TextView) view.findViewById(R.id.p0_description)).setText(msg.description);
        ((TextView) view.findViewById(R.id.p0_place)).setText(
                TextUtils.isEmpty(msg.roomName) ? msg.homeName : msg.homeName + " " + msg.roomName);
        view.setOnKeyListener((v, keyCode, event) -> {
            // Acts on key release only, and only for Back, Enter or D-pad center; other keys
            // return false and pass on.
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                dismiss();
                return true;
            }
            return false;
        });
        // Creates a full-screen translucent window: API 26 and later use TYPE_APPLICATION_OVERLAY
        // and older releases use TYPE_PHONE. Flags of 0 leave the window focusable, so the key
        // listener can receive keys.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        try {
            mWindowManager.addView(view, params);
            // The view needs focus for its key listener to receive the remote's keys.
            view.requestFocus();
            mView = view;
            mShowing = msg;
        } catch (RuntimeException e) {
            // If addView throws, nothing is recorded as showing, and mShowing stays null from the
            // earlier dismiss.
            mView = null;
        }
    }

    /** Closes the warning if it shows msgId; with force, whatever it shows. */
    public void dismissSelectedP0Warning(String msgId, boolean force) {
        // With force false, a null msgId matches only a shown message whose msgId is also null.
        if (mShowing != null && (force || TextUtils.equals(mShowing.msgId, msgId))) {
            dismiss();
        }
    }

    /**
     * removeView failures are swallowed so that both fields are still reset.
     */
    private void dismiss() {
        if (mView != null) {
            try {
                mWindowManager.removeView(mView);
            } catch (RuntimeException ignored) {
            }
        }
        mView = null;
        mShowing = null;
    }
}
