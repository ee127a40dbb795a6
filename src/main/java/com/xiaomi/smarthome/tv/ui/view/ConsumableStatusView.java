/*
 * Shows a focusable status entry with an icon and a text line whose look follows focus. On each
 * focus change toggleStatusView sets the selected state and swaps the icon and text colour between
 * focused and normal resources. The text is set from outside through setConsumableStatueText.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

public class ConsumableStatusView extends LinearLayout {
    private ImageView ivConsumableStatus;
    private View statusContainer;
    private TextView tvConsumableStatus;

    public ConsumableStatusView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ConsumableStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumableStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root returns it, so statusContainer is the view itself and
        // the selected state set later applies to it.
        this.statusContainer = LayoutInflater.from(getContext()).inflate(R.layout.consume_status_view_layout, this);
        this.ivConsumableStatus = (ImageView) this.statusContainer.findViewById(R.id.iv_consumable_status);
        this.tvConsumableStatus = (TextView) this.statusContainer.findViewById(R.id.tv_consumable_status);
        this.statusContainer.setFocusable(true);
        setFocusable(true);
    }

    /**
     * Until the first focus change, the icon and text colour are those from the inflated layout.
     * When focused, the entry uses the focus icon with black_90 text; otherwise it uses the normal
     * icon with white_80 text.
     */
    private void toggleStatusView(boolean hasFocus) {
        int iconRes;
        this.statusContainer.setSelected(hasFocus);
        ImageView imageView = this.ivConsumableStatus;
        if (hasFocus) {
            iconRes = R.drawable.mj_consumable_status_icon_focus;
        } else {
            iconRes = R.drawable.mj_consumable_status_icon_normal;
        }
        imageView.setImageResource(iconRes);
        this.tvConsumableStatus.setTextColor(getResources().getColor(hasFocus ? R.color.black_90_transparent : R.color.white_80_transparent));
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        toggleStatusView(gainFocus);
    }

    public void setConsumableStatueText(String statusText) {
        this.tvConsumableStatus.setText(statusText);
    }
}
