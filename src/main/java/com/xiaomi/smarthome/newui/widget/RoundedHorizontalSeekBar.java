/*
 * Routes D-pad left and right keys to a KeyDownCallBack when one is set, and otherwise leaves them
 * to SeekBar. The first press calls leftKeyDown or rightKeyDown. Each auto-repeat while the key is
 * held calls onProgressChanged and sets mHeld. On release, longKeyPressed fires only if a repeat
 * happened, so a tap gives one call and a hold gives a stream of steps plus one final call.
 */
package com.xiaomi.smarthome.newui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * A card's slider on the TV: with a callback, a left/right press goes to it (leftKeyDown,
 * rightKeyDown), a held key moves the bar (onProgressChanged) and its release reports the
 * final position (longKeyPressed).
 */
public class RoundedHorizontalSeekBar extends SeekBar {
    public interface KeyDownCallBack {
        void leftKeyDown();

        void rightKeyDown();

        void longKeyPressed();

        void onProgressChanged(boolean up);
    }

    private KeyDownCallBack mCallBack;
    /**
     * Set by a key repeat and cleared on release; this is how a hold is told apart from a tap.
     */
    private boolean mHeld;

    public RoundedHorizontalSeekBar(Context context) {
        this(context, null);
    }

    public RoundedHorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs from 0 to 100.
        setMax(100);
    }

    public void setCallBack(KeyDownCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        // Without a callback, or for any other key, SeekBar's own key handling applies.
        if (mCallBack == null || (!left && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.getRepeatCount() == 0) {
            if (left) {
                mCallBack.leftKeyDown();
            } else {
                mCallBack.rightKeyDown();
            }
        } else {
            mHeld = true;
            // up is true for the right key, so holding right steps the value upward.
            mCallBack.onProgressChanged(!left);
        }
        // Returning true consumes the key, so SeekBar does not also move the bar.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With a callback set, the key-up is consumed even after a tap, matching onKeyDown, which
        // consumed the press.
        if (mCallBack != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (mHeld) {
                mHeld = false;
                mCallBack.longKeyPressed();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
