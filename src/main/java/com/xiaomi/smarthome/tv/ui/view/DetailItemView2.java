package com.xiaomi.smarthome.tv.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

/**
 * A read-only page row: title, value and an optional arrow to a further page; focusable, so a
 * row with a click listener opens on Enter.
 */
public class DetailItemView2 extends FrameLayout {
    private final TextView mTitle;
    private final TextView mContent;
    private final View mRightArrow;

    public DetailItemView2(Context context) {
        this(context, null);
    }

    public DetailItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.view_detail_item_2, this);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mRightArrow = findViewById(R.id.right_arrow);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public String getContent() {
        return mContent.getText().toString();
    }

    public void showRightArrow(boolean show) {
        mRightArrow.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The colour of the title and, when withContent, of the value too.
     */
    public void setTextColor(int color, boolean withContent) {
        mTitle.setTextColor(color);
        if (withContent) {
            mContent.setTextColor(color);
        }
    }

    public void setContentTypeFace(Typeface typeface) {
        mContent.setTypeface(typeface);
    }

    /**
     * The highlighted row also takes the real focus, so Enter clicks it.
     */
    public void setFocus(boolean focus) {
        setSelected(focus);
        if (focus) {
            requestFocus();
        }
    }
}
