package com.xiaomi.smarthome.newui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The place of a card's download progress (dpb_enter_device), which the renders hand out.
 */
public class ProgressItemView extends View {
    public ProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
