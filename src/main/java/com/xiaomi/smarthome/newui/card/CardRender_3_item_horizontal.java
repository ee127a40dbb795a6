/*
 * Lays out three items in one row, or in two lines, depending on their shapes. render needs at
 * least three items and uses only the first three. The checks run in this order: a button first
 * item, all-number items, all-text items, then any mix of text and number items. The row layouts
 * bind items to left, center and right slots. The mixed case puts item 0 above items 1 and 2 and
 * returns directly. The attached layout's progress views are stored for the two getters, and
 * nothing is added when no check matches.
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

public class CardRender_3_item_horizontal<C extends Card<E>, E extends Card.CardType<T>, T> extends BaseCardRender<C, E, T> {
    public CardRender_3_item_horizontal(C card, ArrayList<? extends CardItem<C, E, T>> carditem, ViewGroup parent, Context context, Device device) {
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
        // With fewer than three items, no layout is added and the progress views are not looked
        // up.
        if (this.mCardItem.size() < 3)
            return;
        CardItem cardItem1 = this.mCardItem.get(0);
        CardItem cardItem2 = this.mCardItem.get(1);
        CardItem cardItem3 = this.mCardItem.get(2);
        View parentView = null;
        // A button first item picks this layout whatever shapes the other two items have.
        if (isButtonShape(this.mCardItem.get(0))) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_3_item_horizontal_button, this.mParent, false);
        } else if (isNumberShape(cardItem1) && isNumberShape(cardItem2) && isNumberShape(cardItem3)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_3_item_horizontal_num, this.mParent, false);
        } else if (isTextShape(cardItem1) && isTextShape(cardItem2) && isTextShape(cardItem3)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_3_item_horizontal_text, this.mParent, false);
        } else if ((isTextShape(cardItem1) || isNumberShape(cardItem1)) && (isTextShape(cardItem2) || isNumberShape(cardItem2)) && (isTextShape(cardItem3) || isNumberShape(cardItem3))) {
            View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_3_item_2_line, this.mParent, false);
            this.mParent.addView(layout);
            this.mCardItem.get(0).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_top), 3, 0);
            this.mCardItem.get(1).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_left), 3, 1);
            this.mCardItem.get(2).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_right), 3, 2);
            setDeviceName(this.mParent, this.mDevice);
            findProgressView(layout);
            requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_top));
            return;
        }


        // Any other combination, for example a text first item with a button second item, adds
        // nothing.
        if (parentView == null) {
            return;
        }
        this.mParent.addView(parentView);
        // Row layouts bind items left to right as positions 0, 1 and 2, with a count of 3.
        this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_left), 3, 0);
        this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_center), 3, 1);
        this.mCardItem.get(2).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_right), 3, 2);

        setDeviceName(this.mParent, this.mDevice);
        findProgressView(parentView);
        requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_left));
    }

}
