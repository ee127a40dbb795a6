/*
 * A compound view that inflates view_walkingpad_text into a vertical LinearLayout and keeps its
 * title and content TextViews. Four colour fields hold the on and off pairs, and applyColors picks
 * a pair by mEnabled. Each size setter and enable/disable therefore repaints both texts.
 * setContent falls back to mDefaultContent, so the default must be set before a null or empty
 * value arrives, or the content shows blank.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

/**
 * A walking-pad counter: a title over a value, drawn in the "on" colours while the belt runs and
 * in the "off" colours otherwise; an empty value shows the default pattern.
 */
public class WalkingpadTextView extends LinearLayout {
    private TextView mTitle;
    private TextView mContent;
    /**
     * Stays empty until setDefaultContent is called, so an empty value before then leaves the
     * content blank.
     */
    private String mDefaultContent = "";
    private int mTitleColorOn, mTitleColorOff, mContentColorOn, mContentColorOff;
    private boolean mEnabled = true;

    public WalkingpadTextView(Context context) {
        this(context, null);
    }

    public WalkingpadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_walkingpad_text, this);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        // On and off both start at the layout's own colour, so enable and disable change nothing
        // visible until a size setter supplies distinct colours.
        mTitleColorOn = mTitleColorOff = mTitle.getCurrentTextColor();
        mContentColorOn = mContentColorOff = mContent.getCurrentTextColor();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDefaultContent(String content) {
        mDefaultContent = content;
    }

    public void setContent(String content) {
        // With a default of "--", setContent(null) and setContent("") both show "--", while
        // setContent("3.2") shows "3.2".
        mContent.setText(content == null || content.isEmpty() ? mDefaultContent : content);
    }

    /**
     * Returns the text on screen, which may be the default rather than the value last passed in.
     */
    public String getContent() {
        return mContent.getText().toString();
    }

    /**
     * The size is in raw pixels, not sp, so it does not follow the system font scale.
     */
    public void setTitleSize(int px, int colorOn, int colorOff) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        mTitleColorOn = colorOn;
        mTitleColorOff = colorOff;
        applyColors();
    }

    public void setContentSize(int px, int colorOn, int colorOff) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        mContentColorOn = colorOn;
        mContentColorOff = colorOff;
        applyColors();
    }

    /**
     * mEnabled is separate from View's own enabled state; setEnabled is never called, so focus and
     * clicks are unaffected.
     */
    public void enable() {
        mEnabled = true;
        applyColors();
    }

    public void disable() {
        mEnabled = false;
        applyColors();
    }

    private void applyColors() {
        mTitle.setTextColor(mEnabled ? mTitleColorOn : mTitleColorOff);
        mContent.setTextColor(mEnabled ? mContentColorOn : mContentColorOff);
    }
}
