/*
 * Shows one consumable row: a CircleProgressTextBar for its level, two text lines, a buy label and
 * a divider, all filled from a ConsumeItemUiState by updateUiModel. Gaining or losing focus sets
 * the row's selected state, which the row also passes to the buy label so that label restyles with
 * the row.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.miio.consumables.ConsumeItemUiState;
import com.xiaomi.smarthome.tv.R;

public class ConsumableChildInfoItemView extends LinearLayout {
    private CircleProgressTextBar circleProgressTextBar;
    private View consumableChildItemView;
    private View consumableDivider;
    private Context mContext;
    private TextView tvBuyConsumable;
    private TextView tvConsumableName;
    private TextView tvConsumableRemainTime;

    public ConsumableChildInfoItemView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ConsumableChildInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumableChildInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 0 is LinearLayout.HORIZONTAL. Inflating with this view as root attaches the layout's
        // children to it and returns it, so consumableChildItemView is the row itself.
        setOrientation(0);
        this.mContext = context;
        this.consumableChildItemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_consumable_child_info, this);
        this.consumableDivider = this.consumableChildItemView.findViewById(R.id.consumable_child_divider);
        this.circleProgressTextBar = (CircleProgressTextBar) this.consumableChildItemView.findViewById(R.id.circleProgressTextBar);
        this.tvConsumableName = (TextView) this.consumableChildItemView.findViewById(R.id.tv_consumable_name);
        this.tvConsumableRemainTime = (TextView) this.consumableChildItemView.findViewById(R.id.tv_consumable_remain_time);
        this.tvBuyConsumable = (TextView) this.consumableChildItemView.findViewById(R.id.tv_buy_consumable);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setSelected(gainFocus);
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.tvBuyConsumable.setSelected(selected);
    }

    /**
     * orient 0 hides the divider with GONE (8), freeing its space; any other value shows it (0 is
     * VISIBLE).
     */
    public void updateUiModel(ConsumeItemUiState uiState, int orient) {
        this.consumableDivider.setVisibility(orient == 0 ? 8 : 0);
        // A negative progress means the row shows the state's image instead of a percentage. Zero
        // or more is passed on without animation, and the bar clamps it to its own max.
        if (uiState.getProgress() < 0) {
            this.circleProgressTextBar.setImageIcon(uiState.getProgressImg());
        } else {
            // Resource 0 decodes to no icon, so a row that showed an image shows the text again.
            this.circleProgressTextBar.setImageIcon(0);
            this.circleProgressTextBar.setProgress(uiState.getProgress(), false);
        }
        this.tvConsumableName.setText(uiState.getFistLineText());
        this.tvConsumableRemainTime.setText(uiState.getSecondLineText());
        // A null or empty buy URL makes the label INVISIBLE (4), which keeps its space in the
        // layout; otherwise it is shown.
        this.tvBuyConsumable.setVisibility(TextUtils.isEmpty(uiState.getBuyUrl()) ? 4 : 0);
    }
}
