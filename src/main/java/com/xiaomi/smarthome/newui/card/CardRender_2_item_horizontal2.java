/*
 * Lays out a card of two or three items. The layout is chosen from the shape of the first two
 * items, and each item is then bound to a slot in that layout. render picks render2item or
 * render3item by item count. Each branch inflates a layout without attaching it, adds it to
 * mParent, hands each item its container through setCardItemView, sets the device name, and stores
 * the layout's progress views for the two getters. When no shape combination matches, or the count
 * is neither two nor three, no layout is added.
 */
package com.xiaomi.smarthome.newui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.smarthome.CardConfig;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.profile.MultiButtonCardItem;
import com.xiaomi.smarthome.newui.card.profile.PlusMinusCardItem;
import com.xiaomi.smarthome.newui.card.profile.RobotAnimCardItem;
import com.xiaomi.smarthome.newui.card.spec.SpecMultiButtonCardItem;
import com.xiaomi.smarthome.newui.card.spec.SpecPlusMinusCardItem;
import com.xiaomi.smarthome.newui.card.spec.SpecRobotAnimCardItem;
import com.xiaomi.smarthome.newui.widget.ProgressItemView;

import java.util.ArrayList;

/**
 * Beyond the base class, the only state kept here is the pair of progress views found in the
 * layout attached by the last successful render.
 */
public class CardRender_2_item_horizontal2<C extends Card<E>, E extends Card.CardType<T>, T> extends BaseCardRender<C, E, T> {
    public CardRender_2_item_horizontal2(C card, ArrayList<? extends CardItem<C, E, T>> carditem, ViewGroup parent, Context context, Device device) {
        super(card, carditem, parent, context, device);
    }

    /**
     * Handles exactly two items, so get(0) and get(1) are in range. The checks below are not
     * exclusive: each matching check inflates again and replaces parentView, so the last match
     * wins. A replaced view was inflated with attachToRoot false, so it is simply dropped and
     * never shown.
     */
    private void render2item() {
        View parentView = null;

        CardItem cardItem1 = this.mCardItem.get(0);
        CardItem cardItem2 = this.mCardItem.get(1);

        if (isLongShape(cardItem1) && isLongShape(cardItem2))
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_2_long_shape, this.mParent, false);

        // A button first item with a plus-minus or multi-button second item uses the stacked
        // button/long-shape layout; any other long second item goes to the branch below.
        if (isButtonShape(cardItem1)) {
            if (cardItem2 instanceof PlusMinusCardItem
                    || cardItem2 instanceof SpecPlusMinusCardItem
                    || cardItem2 instanceof MultiButtonCardItem
                    || cardItem2 instanceof SpecMultiButtonCardItem)
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_button_long_shape, this.mParent, false);
            else if (isLongShape(cardItem2)) {
                // Outside MiTV mode, the long second item gets a side-by-side left/right layout
                // that is bound and finished here. The early return skips the shared top/bottom
                // binding at the end. In MiTV mode it falls back to the stacked button/long-shape
                // layout.
                if (!CardConfig.isMitvMode()) {
                    View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_1_item_2_operation, this.mParent, false);
                    this.mParent.addView(layout);
                    this.mCardItem.get(0).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_left), 2, 0);
                    this.mCardItem.get(1).setCardItemView((ViewGroup) layout.findViewById(R.id.ll_right), 2, 1);
                    setDeviceName(this.mParent, this.mDevice);
                    findProgressView(layout);
                    requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_left));
                    return;
                } else
                    parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_button_long_shape, this.mParent, false);
            }
        }

        // For a number first item, both inner checks can match; if the second item passed both,
        // the number/button layout would replace the number/long one.
        if (isNumberShape(cardItem1)) {
            if (isLongShape(cardItem2))
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_number_long_shape, this.mParent, false);
            if (isButtonShape(cardItem2))
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_number_button, this.mParent, false);
        }

        if (isTextShape(cardItem1) && isButtonShape(cardItem2))
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_text_button, this.mParent, false);

        // No combination matched, so nothing is added to the parent and the progress views are not
        // looked up.
        if (parentView == null) {
            return;
        }

        this.mParent.addView(parentView);
        // Every stacked layout above provides ll_layout_top and ll_layout_bottom: the first item
        // goes on top and the second below, passed as count 2 with positions 0 and 1.
        this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_top), 2, 0);
        this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_bottom), 2, 1);

        setDeviceName(this.mParent, this.mDevice);
        findProgressView(parentView);
        requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_layout_top));
    }

    /**
     * Three-item case. The first two items choose the layout, and the third is inspected only for
     * the button-button-long fallback. A number, text or robot-animation first item with a button
     * second item gets a layout with a top slot plus left and right slots.
     */
    private void render3item() {
        View parentView = null;

        CardItem cardItem1 = this.mCardItem.get(0);
        CardItem cardItem2 = this.mCardItem.get(1);
        if (isNumberShape(cardItem1) && isButtonShape(cardItem2)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_number_2button, this.mParent, false);
        }

        if (isTextShape(cardItem1) && isButtonShape(cardItem2)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_text_2button, this.mParent, false);
        }

        // This check runs after the number and text checks, so it replaces their pick when the
        // first item is a robot-animation item and the second is a button.
        if(cardItem1 instanceof RobotAnimCardItem || cardItem1 instanceof SpecRobotAnimCardItem) {
            if(isButtonShape(cardItem2)) {
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_robotanim_2button, this.mParent, false);
            }
        }

        // These layouts put item 0 on top and items 1 and 2 side by side, then return so the
        // fallback below is never tried.
        if (parentView != null) {
            this.mParent.addView(parentView);
            this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_top), 3, 0);
            this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_left), 3, 1);
            this.mCardItem.get(2).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_right), 3, 2);

            setDeviceName(this.mParent, this.mDevice);
            findProgressView(parentView);
            requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_layout_top));
            return;
        }

        // Fallback: two buttons side by side with a long third item underneath, so the slots
        // become left, right and bottom instead of top, left, right.
        if (isButtonShape(cardItem1) && isButtonShape(cardItem2) && isLongShape(this.mCardItem.get(2))) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_2button_longshape, this.mParent, false);
        }

        // Any other three-item mix leaves the parent without a layout.
        if (parentView == null) {
            return;
        }

        this.mParent.addView(parentView);
        this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_left), 3, 0);
        this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_right), 3, 1);
        this.mCardItem.get(2).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_bottom), 3, 2);

        setDeviceName(this.mParent, this.mDevice);
        findProgressView(parentView);
        requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_left));

    }

    /**
     * Reads the download and install progress views from the layout just attached; the two getters
     * return these. findViewById gives null when a layout lacks those ids.
     */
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
        // Base rendering runs before any layout is inflated. Sizes other than 2 or 3 fall through
        // without adding a layout.
        super.render();
        if (this.mCardItem.size() == 2) {
            render2item();
        }
        if (this.mCardItem.size() == 3) {
            render3item();
        }
        if (this.mCardItem.size() > 3) {
        }
    }
}
