/*
 * A focusable settings row that inflates its own layout and shows one of three arrangements: a
 * single text, two texts, or a text with a next arrow. Each show method sets the visibility of all
 * five bound views, so calling one fully replaces the previous arrangement. The background setters
 * choose a top, bottom or both-edges shape. setFocus switches the text and arrow colours and
 * scales the row by one percent; nothing here listens for focus, so callers must invoke it
 * themselves.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.xiaomi.smarthome.tv.R;

public class SettingsItemView extends FrameLayout {

    @InjectView(R.id.space)
    View space;

    @InjectView(R.id.text1)
    TextView text1;

    @InjectView(R.id.text2)
    TextView text2;

    @InjectView(R.id.image)
    ImageView image;

    @InjectView(R.id.text3)
    TextView text3;

    public SettingsItemView(Context context) {
        super(context);
        initView();
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        ButterKnife.inject(LayoutInflater.from(getContext()).inflate(R.layout.view_settings_item, this));
        // Lets the row itself receive focus during key navigation.
        setFocusable(true);
    }


    /**
     * Uses text3 alone and hides space, text1, text2 and image.
     */
    public void showSingleText(String text) {
        space.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        text3.setVisibility(View.VISIBLE);
        text3.setText(text);
    }

    /**
     * The parameters shadow the fields, so this. is needed to reach the views.
     */
    public void showTwoTexts(String text1, String text2) {
        space.setVisibility(View.VISIBLE);
        this.text1.setVisibility(View.VISIBLE);
        this.text2.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);

        this.text1.setText(text1);
        this.text2.setText(text2);
    }

    /**
     * Always sets the white arrow, the unfocused look, so a focused row shown this way keeps a
     * white arrow until setFocus(true) runs again.
     */
    public void showWithIcon(String text1) {
        space.setVisibility(View.VISIBLE);
        this.text1.setVisibility(View.VISIBLE);
        this.text2.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        text3.setVisibility(View.GONE);

        this.text1.setText(text1);
        image.setImageDrawable(getResources().getDrawable(R.mipmap.icon_next_white));
    }

    /**
     * Each background setter replaces the whole background with one drawable resource, so the last
     * call wins.
     */
    public void setTopBackground() {
        setBackgroundResource(R.drawable.shape_list_item_default_top);
    }

    public void setBottomBackground() {
        setBackgroundResource(R.drawable.shape_list_item_default_bottom);
    }

    public void setBothBackground() {
        setBackgroundResource(R.drawable.shape_list_item_default_both);
    }

    /**
     * Focused rows get dark text and a black arrow, unfocused rows white text and a white arrow;
     * the arrow drawable is set even while image is hidden.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            text1.setTextColor(getResources().getColor(R.color.black_80_transparent));
            text2.setTextColor(getResources().getColor(R.color.black_80_transparent));
            text3.setTextColor(getResources().getColor(R.color.black_80_transparent));
            image.setImageDrawable(getResources().getDrawable(R.mipmap.icon_next_black));
            // Scales around the view's pivot, the centre by default, to 101%; the layout size is
            // unchanged, so neighbouring rows do not move.
            setScaleX(1.01f);
            setScaleY(1.01f);
        } else {
            text1.setTextColor(getResources().getColor(R.color.white));
            text2.setTextColor(getResources().getColor(R.color.white));
            text3.setTextColor(getResources().getColor(R.color.white));
            image.setImageDrawable(getResources().getDrawable(R.mipmap.icon_next_white));
            setScaleX(1f);
            setScaleY(1f);
        }
    }
}
