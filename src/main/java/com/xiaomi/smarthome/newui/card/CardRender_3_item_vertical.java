/*
 * Stacks card items vertically. Three items fill the top, center and bottom slots of one layout,
 * and two items are stacked only when both are long-shaped. Any other count, or two items that are
 * not both long, adds no layout. After binding, the attached layout's progress views are stored
 * for the two getters, and focus handling is given the top slot.
 */
package com.xiaomi.smarthome.newui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.widget.ProgressItemView;

import java.util.ArrayList;

public class CardRender_3_item_vertical<C extends Card<E>, E extends Card.CardType<T>, T> extends BaseCardRender<C, E, T> {
    public CardRender_3_item_vertical(C card, ArrayList<? extends CardItem<C, E, T>> carditem, ViewGroup parent, Context context, Device device) {
        super(card, carditem, parent, context, device);
    }

    private void findProgressView(View rootview) {
        mProgressView = rootview.findViewById(R.id.dpb_enter_device);
        mViewInstalling = rootview.findViewById(R.id.progress_enter_device);
    }

    private ProgressItemView mProgressView;
    private View mViewInstalling;

    @Override
    public ProgressItemView getDownloadProgressView() {
        return mProgressView;
    }

    @Override
    public View getInstallProgressView() {
        return mViewInstalling;
    }

    @Override
    public void render() {
        super.render();
        // The two-item case is delegated and returns, so the three-item layout below never runs
        // for it.
        if (mCardItem.size() == 2) {
            render2Item();
            return;
        }
        if (this.mCardItem.size() != 3)
            return;
        // Three items need no shape checks here: any three get this layout, passed as count 3 with
        // positions 0, 1 and 2.
        View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_3_item_vertical, this.mParent, false);
        this.mParent.addView(layout);
        this.mCardItem.get(0).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_layout_top), 3, 0);
        this.mCardItem.get(1).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_layout_center), 3, 1);
        this.mCardItem.get(2).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_layout_bottom), 3, 2);

        setDeviceName(this.mParent, this.mDevice);
        findProgressView(layout);
        requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_layout_top));
    }

    /**
     * Repeats the size test, so a direct call with another count does nothing. Two items where
     * either is not long-shaped also add nothing and leave the progress views unset.
     */
    public void render2Item() {
        if (mCardItem.size() != 2)
            return;
        CardItem top = mCardItem.get(0);
        CardItem bottom = mCardItem.get(1);
        if (isLongShape(top) && isLongShape(bottom)) {
            View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_2_long_shape, this.mParent, false);
            this.mParent.addView(layout);
            this.mCardItem.get(0).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_layout_top), 2, 0);
            this.mCardItem.get(1).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_layout_bottom), 2, 1);
            setDeviceName(this.mParent, this.mDevice);
            findProgressView(layout);
            requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_layout_top));
        }
    }

}
