/*
 * Passes Back presses to the listener in onKeyPreIme, which sees the key before the input method
 * handles it. The key then continues to the default handling.
 */
package com.xiaomi.cameragroup.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The PIN field: Back while the keyboard is up goes to the back-key listener.
 */
public class CameraEditText extends EditText {
    public interface BackKeyListener {
        void onBackKey();
    }

    private BackKeyListener mBackKeyListener;

    public CameraEditText(Context context) {
        super(context);
    }

    public CameraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackKeyListener(BackKeyListener listener) {
        mBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up fires the listener, so one press calls it once. Without a listener the
        // key passes through unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBackKeyListener != null) {
            mBackKeyListener.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
