/*
 * Shows short on-screen hints about picture-in-picture, one at a time, and records in
 * SharedPreferences which hints have been shown. The open-guide, close-guide and LED-protection
 * hints go through `CommonWindowManager`. Each one first dismisses whatever hint is showing, then
 * displays its own and closes it after 3000 ms through a shared main-thread runnable. The home tip
 * is a separate `PopupWindow` that stays until `dismissHomePipTip` is called. The static
 * `hasShown*` and `save*` helpers read and write flags in the `pic_in_pic_guide` preferences file.
 */
package com.xiaomi.smarthome.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.camera.utils.DisplayUtils;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.tv.core.utils.CommonWindowManager;

public class PipGuideWindowManager {
    private static PipGuideWindowManager sInstance;
    /**
     * Each flag is true while its hint is showing and blocks a second show of the same hint.
     * dismissPipVoiceGuide resets all three flags together.
     */
    private boolean mIsShowOpenGuide = false;
    private boolean mIsShowCloseGuide = false;
    private boolean mIsShowLedProtectWarning = false;
    /**
     * The view last handed to CommonWindowManager, kept so that dismissPipVoiceGuide can remove
     * it. It is null when no hint is showing.
     */
    private View mContentView;

    /**
     * Non-null from showHomePipTip until dismissHomePipTip, and while non-null it blocks another
     * home tip.
     */
    private PopupWindow mHomePopupWindow;

    /**
     * Returns false until saveClosePipGuideStatus has run for this app. The application context is
     * used, so any context reads the same preferences file.
     */
    public static boolean hasShownClosePipGuide(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_HAS_SHOWN_CLOSE_PIP_GUIDE, false);
    }

    public static boolean hasShownHomePipTip(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_HAS_SHOWN_HOME_PIP_TIP, false);
    }

    public static boolean hasShownOpenPipGuide(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_HAS_SHOWN_OPEN_PIP_GUIDE, false);
    }

    /**
     * apply() writes in the background. These helpers only ever set flags to true, and nothing
     * here clears them.
     */
    public static void saveClosePipGuideStatus(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_SHOWN_CLOSE_PIP_GUIDE, true)
                .apply();
    }

    public static void saveHomePipTipStatus(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_SHOWN_HOME_PIP_TIP, true)
                .apply();
    }

    public static void saveOpenPipGuideStatus(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREF_PIC_IN_PIC_GUIDE, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_SHOWN_OPEN_PIP_GUIDE, true)
                .apply();
    }

    private static final String PREF_PIC_IN_PIC_GUIDE = "pic_in_pic_guide";
    private static final String KEY_HAS_SHOWN_OPEN_PIP_GUIDE = "key_has_shown_open_pic_in_pic_guide";
    private static final String KEY_HAS_SHOWN_CLOSE_PIP_GUIDE = "key_has_shown_close_pic_in_pic_guide";
    private static final String KEY_HAS_SHOWN_HOME_PIP_TIP = "key_has_shown_home_pip_tip";

    private PipGuideWindowManager() {}

    public static PipGuideWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (PipGuideWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new PipGuideWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns early while this hint is showing. Otherwise it first dismisses any other hint, so
     * the three hints replace one another. The margin of 60 is passed as is for both axes,
     * anchored bottom-start.
     */
    public void showOpenPicInPicGuide(Context context) {
        if (mIsShowOpenGuide) {
            return;
        }
        dismissPipVoiceGuide();
        mIsShowOpenGuide = true;
        View contentView = LayoutInflater.from(context)
                .inflate(app.res.LayoutIds.pic_in_pic_float_view, null);
        TextView textView = contentView.findViewById(app.res.ViewIds.msg);
        textView.setText(app.res.StringIds.try_to_say_open_pic_in_pic);
        int margin = 60;
        showPipVoiceGuide(context, contentView, margin, margin,
                Gravity.START | Gravity.BOTTOM);
        // The shown flag is written each time the hint is displayed, not only the first time.
        saveOpenPipGuideStatus(context);
        // Removing the pending runnable before posting restarts the 3000 ms timer, so a timer from
        // an earlier hint cannot close this one early.
        ThreadUtil.removeCallbackInMainThread(mDismissWindowRunnable);
        ThreadUtil.postDelayedInMainThread(mDismissWindowRunnable, 3000);
    }

    public void showClosedPicInPicGuide(Context context) {
        if (mIsShowCloseGuide) {
            return;
        }
        dismissPipVoiceGuide();
        mIsShowCloseGuide = true;
        View contentView = LayoutInflater.from(context)
                .inflate(app.res.LayoutIds.pic_in_pic_float_view, null);
        TextView textView = contentView.findViewById(app.res.ViewIds.msg);
        textView.setText(app.res.StringIds.try_to_say_close_pic_in_pic);
        // Both offsets are converted from dp. On a screen with density 2.0, 80 dp becomes 160 px
        // and 200 dp becomes 400 px, anchored top-end.
        int margin = DisplayUtils.dip2px(context, 80);
        int roomOffset = DisplayUtils.dip2px(context, 200);
        showPipVoiceGuide(context, contentView, margin, roomOffset,
                Gravity.END | Gravity.TOP);
        saveClosePipGuideStatus(context);
        ThreadUtil.removeCallbackInMainThread(mDismissWindowRunnable);
        ThreadUtil.postDelayedInMainThread(mDismissWindowRunnable, 3000);
    }

    public void showLedProtectWarningMsg(Context context) {
        if (mIsShowLedProtectWarning) {
            return;
        }
        dismissPipVoiceGuide();
        mIsShowLedProtectWarning = true;
        View contentView = LayoutInflater.from(context)
                .inflate(app.res.LayoutIds.pic_in_pic_float_view, null);
        TextView textView = contentView.findViewById(app.res.ViewIds.msg);
        textView.setText(app.res.StringIds.close_pip_for_protect_led);
        int margin = DisplayUtils.dip2px(context, 80);
        int roomOffset = DisplayUtils.dip2px(context, 200);
        showPipVoiceGuide(context, contentView, margin, roomOffset,
                Gravity.END | Gravity.TOP);
        // Records the close-guide flag, so hasShownClosePipGuide returns true after this warning
        // as well.
        saveClosePipGuideStatus(context);
        ThreadUtil.removeCallbackInMainThread(mDismissWindowRunnable);
        ThreadUtil.postDelayedInMainThread(mDismissWindowRunnable, 3000);
    }

    /**
     * Only one home tip can exist at a time. The popup is created focusable, then made
     * non-focusable before it is shown at the bottom of parentView's window, offset by x and y.
     */
    public void showHomePipTip(Context context, View parentView, int x, int y) {
        android.util.Log.e("xyz10", "showHomePipTip: mHomePopupWindow = " + mHomePopupWindow );
        if (mHomePopupWindow != null) {
            return;
        }
        View contentView = LayoutInflater.from(context.getApplicationContext())
                .inflate(LayoutIds.pic_in_pic_pop_view, null);
        mHomePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mHomePopupWindow.setFocusable(false);
        mHomePopupWindow.showAtLocation(parentView, Gravity.BOTTOM, x, y);
    }

    public void dismissHomePipTip() {
        if (mHomePopupWindow != null && mHomePopupWindow.isShowing()) {
            mHomePopupWindow.dismiss();
        }
        // The reference is cleared even when the popup was already gone, so the next
        // showHomePipTip can show a tip again.
        mHomePopupWindow = null;
    }

    public boolean isHomePipTipIsShowing() {
        return mHomePopupWindow != null && mHomePopupWindow.isShowing();
    }

    private void showPipVoiceGuide(Context context, View contentView, int marginX,
                                   int marginY, int gravity) {
        // The view is stored before it is shown, so a later dismiss finds it.
        mContentView = contentView;
        CommonWindowManager.getInstance().showWindow(context, contentView, marginX, marginY,
                gravity, false, true);
    }

    /**
     * Clears all three showing flags, whichever hint was displayed, and forgets the view.
     */
    private void dismissPipVoiceGuide() {
        CommonWindowManager.getInstance().dismissWindow(mContentView);
        mContentView = null;
        mIsShowOpenGuide = false;
        mIsShowCloseGuide = false;
        mIsShowLedProtectWarning = false;
    }

    /**
     * One bound Runnable created with the instance. Using the same object for each post lets
     * removeCallbackInMainThread cancel the earlier one.
     */
    private Runnable mDismissWindowRunnable = this::dismissPipVoiceGuide;
}
