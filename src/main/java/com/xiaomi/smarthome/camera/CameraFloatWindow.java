/*
 * Shows a caller's view in a separate window through WindowManager, wrapped in a FrameLayout root
 * that hands key events to a callback. The constructor only builds the layout parameters and the
 * root. show attaches the content and adds the window, setFocusState switches flags on the live
 * window, and dismiss hides and removes everything and drops the callback.
 */
package com.xiaomi.smarthome.camera;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CameraFloatWindow {
    private static final String TAG = "CameraFloatWindow";
    private View mContentView;
    private Context mContext;
    private FloatWindowCallback mCallback;
    private WindowManager.LayoutParams mParams;
    private FrameLayout mRootView;
    private WindowManager mWindowManager;

    public interface FloatWindowCallback {
        void onEvent(int i);
    }

    public CameraFloatWindow(Context context, int width, int height, boolean touchable, FloatWindowCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mWindowManager = (WindowManager) context.getSystemService("window");
        this.mParams = new WindowManager.LayoutParams();
        // The window type is picked in three SDK ranges: 19 and below, 20 to 25, and 26 and up.
        if (Build.VERSION.SDK_INT <= 19) {
            this.mParams.type = 2005;
        } else if (Build.VERSION.SDK_INT < 26) {
            this.mParams.type = 2002;
        } else {
            this.mParams.type = 2038;
        }
        this.mParams.screenOrientation = 0;
        this.mParams.format = -3;
        // setFocusState reapplies these same two flag values, so both places must stay in step.
        if (touchable) {
            this.mParams.flags = 32;
        } else {
            this.mParams.flags = 8;
        }
        this.mParams.gravity = 53;
        this.mParams.width = width;
        this.mParams.height = height;
        // While a callback is set, every key event, both down and up, is passed on by its key code
        // and consumed; with no callback, normal dispatch runs.
        this.mRootView = new FrameLayout(this.mContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (CameraFloatWindow.this.mCallback != null) {
                    CameraFloatWindow.this.mCallback.onEvent(event.getKeyCode());
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
    }

    /**
     * Separate try blocks let removeView still run if hiding the views throws; clearing the
     * callback afterwards stops any further key forwarding.
     */
    public void dismiss() {
        try {
            if (this.mContentView != null) {
                this.mContentView.setVisibility(8);
            }
            this.mRootView.setVisibility(8);
            this.mRootView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.mWindowManager.removeView(this.mRootView);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.mCallback = null;
    }

    public void setCallback(FloatWindowCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Must run after show, because mContentView is only set there; updateViewLayout applies the
     * changed flags to the window already added.
     */
    public void setFocusState(boolean touchable) {
        if (touchable) {
            this.mRootView.setFocusable(true);
            this.mContentView.setFocusable(true);
            this.mContentView.setClickable(true);
            this.mRootView.setClickable(true);
            this.mContentView.requestFocus();
            this.mParams.flags = 32;
        } else {
            this.mRootView.setFocusable(false);
            this.mContentView.setFocusable(false);
            this.mContentView.setClickable(false);
            this.mRootView.setClickable(false);
            this.mContentView.clearFocus();
            this.mParams.flags = 8;
        }
        this.mWindowManager.updateViewLayout(this.mRootView, this.mParams);
    }

    /**
     * Returns false if adding the view to the root or the root to the window manager throws, for
     * example on a second show while the view is still attached; mContentView is kept either way.
     */
    public boolean show(View contentView, boolean mTouchable) {
        this.mContentView = contentView;
        boolean result = true;
        if (mTouchable) {
            this.mRootView.setFocusable(true);
            this.mRootView.setClickable(true);
        } else {
            this.mRootView.setFocusable(false);
            this.mRootView.clearFocus();
        }
        try {
            this.mRootView.addView(contentView);
            this.mWindowManager.addView(this.mRootView, this.mParams);
            this.mRootView.setVisibility(0);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
