/*
 * Shows a view as a floating overlay anchored at the top right of the screen, sliding it in on
 * show and out on dismiss. The constructor prepares layout params and an empty FrameLayout root.
 * show adds the view to the root, measures it to size the window and adds the window. dismiss
 * animates the view out and then removes the window and notifies the callback. dismiss uses the
 * view passed to show, so show must be called first.
 */
package com.xiaomi.smarthome.mitv;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.xiaomi.smarthome.tv.R;

public class PushToastWindow {
    private View mContentView;
    private Context mContext;
    private ToastDismissCallback mDismissCallback;
    /**
     * Set true only after the window is added, and set false as soon as dismiss starts, before the
     * slide-out ends.
     */
    private boolean isShowing = false;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private FrameLayout mRootView;

    public interface ToastDismissCallback {
        void onDismiss();
    }

    public PushToastWindow(Context context, ToastDismissCallback toastDismissCallback) {
        this.mContext = context;
        this.mDismissCallback = toastDismissCallback;
        this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        this.mParams = new WindowManager.LayoutParams();
        // The window type depends on the API level, with separate values up to 19, from 20 to 25
        // and from 26 on.
        if (Build.VERSION.SDK_INT <= 19) {
            this.mParams.type = 2005;
        } else if (Build.VERSION.SDK_INT < 26) {
            this.mParams.type = 2002;
        } else {
            this.mParams.type = 2038;
        }
        this.mParams.screenOrientation = 0;
        this.mParams.format = -3;
        WindowManager.LayoutParams layoutParams = this.mParams;
        // OR keeps existing flags and adds FLAG_NOT_FOCUSABLE (8), so key input stays with the
        // window underneath.
        layoutParams.flags = 8 | layoutParams.flags;
        // 53 is Gravity.TOP (48) | Gravity.RIGHT (5), which pins the window to the top right.
        this.mParams.gravity = 53;
        this.mRootView = new FrameLayout(this.mContext);
    }

    public void dismiss() {
        this.isShowing = false;
        Animation loadAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.toast_window_slide_out_right);
        this.mContentView.startAnimation(loadAnimation);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Posting defers teardown until the animation-end callback has returned.
                PushToastWindow.this.mContentView.post(new Runnable() {
                    public void run() {
                        try {
                            // Each teardown step has its own try, so a failure here still lets the
                            // window be removed and the callback run.
                            PushToastWindow.this.mRootView.setVisibility(8);
                            PushToastWindow.this.mRootView.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            PushToastWindow.this.mWindowManager.removeView(PushToastWindow.this.mRootView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The callback fires only after the window has been removed, so a caller
                        // can safely show the next toast from it.
                        if (PushToastWindow.this.mDismissCallback != null) {
                            PushToastWindow.this.mDismissCallback.onDismiss();
                        }
                    }
                });
            }
        });
        this.mContentView.setVisibility(4);
    }

    public boolean isToastShowing() {
        return this.isShowing;
    }

    public boolean show(View view) {
        this.mContentView = view;
        this.mRootView.addView(this.mContentView);
        DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
        // Integer.MIN_VALUE carries the AT_MOST mode bits, so the root wraps its content but never
        // exceeds the screen; the measured size becomes the window size.
        this.mRootView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, Integer.MIN_VALUE));
        int measuredWidth = this.mRootView.getMeasuredWidth();
        int measuredHeight = this.mRootView.getMeasuredHeight();
        this.mParams.width = measuredWidth;
        this.mParams.height = measuredHeight;
        try {
            this.mWindowManager.addView(this.mRootView, this.mParams);
            this.mRootView.setVisibility(0);
            this.mContentView.startAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.toast_window_slide_in_right));
            this.isShowing = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
