/*
 * Base for tab views: a LinearLayout that records its selected state and reports it through
 * isFocus. Subclasses share the two ViewPropertyAnimator fields and the mIgnore flag, which starts
 * false.
 */
package com.xiaomi.smarthome.tv.ui.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.xiaomi.smarthome.tv.ui.view.listener.OnKeyPressListener;

public abstract class BaseTabView extends LinearLayout implements OnKeyPressListener {

    protected ViewPropertyAnimator mScaleBigger, mScaleBack;
    protected boolean mIgnore;
    protected boolean mSelected;

    public BaseTabView(Context context) {
        super(context);
        mIgnore = false;

    }

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIgnore = false;

    }

    public BaseTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIgnore = false;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Get the current view is focused.
     *
     * @return true means to be focused.
     */
    public boolean isFocus() {
        // Reflects the last setSelected call, not actual view focus.
        return mSelected;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mSelected = selected;
    }
}
