package com.xiaomi.smarthome.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The suggested-devices panel of an empty home; focus goes to it while it is shown.
 */
public class AdRecommandDeviceView extends LinearLayout {

    public AdRecommandDeviceView(Context context) {
        super(context);
    }

    public AdRecommandDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAd() {
        setFocusable(true);
        requestFocus();
    }

    /** With the panel hidden, it gives up focus. */
    public void resetFocusView(boolean focus) {
        setFocusable(focus && getVisibility() == VISIBLE);
        if (!isFocusable()) {
            clearFocus();
        }
    }

    public void destory() {
        removeAllViews();
    }
}
