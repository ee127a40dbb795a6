/*
 * Renders a card whose items act as title, content and operation. With three or more items, the
 * first three take those roles in order. With two there is no title and the items are content and
 * operation, and with fewer nothing is rendered. render tests shape combinations in a fixed order;
 * several of them bind and return at once, and otherwise a single chosen layout is added to
 * mParent and each item is given its container. A PaletteCardItem followed by a PaletteCtCardItem
 * goes to a lamp layout where both share one container. After binding, the progress views of the
 * attached layout are stored for the two getters.
 */
package com.xiaomi.smarthome.newui.card;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.smarthome.CardConfig;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.profile.PaletteCardItem;
import com.xiaomi.smarthome.newui.card.profile.PaletteCtCardItem;
import com.xiaomi.smarthome.newui.card.profile.PlusMinusCardItem;
import com.xiaomi.smarthome.newui.card.spec.SpecPlusMinusCardItem;
import com.xiaomi.smarthome.newui.widget.ProgressItemView;

import java.util.ArrayList;

public class CardRender_2_item_title_operation<C extends Card<E>, E extends Card.CardType<T>, T> extends BaseCardRender<C, E, T> {
    /**
     * Both fields are null until render binds a layout. They are not updated when render returns
     * before binding or logs an illegal type.
     */
    private ProgressItemView mProgressView;
    private View mViewInstalling;

    public CardRender_2_item_title_operation(C card, ArrayList<? extends CardItem<C, E, T>> carditem, ViewGroup parent, Context context, Device device) {
        super(card, carditem, parent, context, device);
    }

    /**
     * Reads the two progress ids from the layout that was just added to mParent.
     */
    private void findProgressView(View rootview) {
        mProgressView = rootview.findViewById(R.id.dpb_enter_device);
        mViewInstalling = rootview.findViewById(R.id.progress_enter_device);
    }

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

        View parentView = null;

        // Holds the item count, which sets the roles. For example, 2 gives title null, content
        // get(0) and operation get(1); 0 or 1 returns at once.
        int cardItemType = this.mCardItem.size();
        CardItem cardtitle = null;
        CardItem cardContent = null;
        CardItem cardOperation = null;
        if (cardItemType < 3) {
            if (cardItemType == 2) {
                cardContent = this.mCardItem.get(0);
                cardOperation = this.mCardItem.get(1);
            } else {
                return;
            }
        } else {
            // With four or more items, only the first three are ever bound.
            cardtitle = this.mCardItem.get(0);
            cardContent = this.mCardItem.get(1);
            cardOperation = this.mCardItem.get(2);
        }

        // A toggle title with button content and a long operation is checked before everything
        // else. It binds into the left/right/bottom layout and finishes here.
        if (cardtitle != null && isToggleButton(cardtitle) && isButtonShape(cardContent) && isLongShape(cardOperation)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_2button_longshape, this.mParent, false);
            this.mParent.addView(parentView);
            this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_left), 3, 0);
            this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_right), 3, 1);
            this.mCardItem.get(2).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_bottom), 3, 2);
            setDeviceName(this.mParent, this.mDevice);
            findProgressView(parentView);
            requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_left));
            return;
        }

        // The robot-animation layout chosen here can still be replaced by the number or text title
        // checks below, or bypassed by the lamp path.
        if (cardtitle != null && isRobotShape(cardtitle) && isButtonShape(cardOperation)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_robotanim_2button, this.mParent, false);
        }

        //台灯
        if (cardItemType == 3 && cardContent instanceof PaletteCardItem && cardOperation instanceof PaletteCtCardItem) {
            // The lamp path ignores any parentView chosen above; that inflated view is never
            // attached.
            renderBedSideLamp(cardtitle, cardContent, cardOperation);
            return;
        }

        if (cardtitle != null && isNumberShape(cardtitle) && isButtonShape(cardContent) && isButtonShape(cardOperation)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_number_2button, this.mParent, false);
        }
        if (cardtitle != null && isTextShape(cardtitle) && isButtonShape(cardContent) && isButtonShape(cardOperation)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_text_2button, this.mParent, false);
        }

        // With two items cardtitle is null, and every check that sets parentView above requires a
        // title, so this block runs only for three or more items. Item 0 goes to the top slot and
        // items 1 and 2 to left and right.
        if (parentView != null) {
            this.mParent.addView(parentView);
            if (cardtitle != null)
                this.mCardItem.get(0).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_top), 3, 0);
            this.mCardItem.get(1).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_left), 3, 1);
            this.mCardItem.get(2).setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_right), 3, 2);

            setDeviceName(this.mParent, this.mDevice);
            findProgressView(parentView);
            // Focus handling gets the left slot when the title is absent or text-shaped, and the
            // top slot otherwise.
            if (cardtitle == null || isTextShape(cardtitle)) {
                requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_left));
            } else
                requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_layout_top));
            return;
        }
        // From here on, only content and operation decide the layout. Each check can overwrite the
        // previous one: a long content with an operation that passed both the long and light
        // checks would end with the light layout.
        if (isLongShape(cardContent)) {
            if (isLongShape(cardOperation))
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_2_long_shape, this.mParent, false);
            if (isLight(cardOperation))
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_2_long_shape_light, this.mParent, false);
        }

        if (isButtonShape(cardContent)) {
            // In MiTV mode, a long operation next to button content uses the stacked layout.
            // Otherwise plus-minus operations use that layout, and other long operations get the
            // side-by-side operation layout bound right here.
            if (CardConfig.isMitvMode() && isLongShape(cardOperation)) {
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_button_long_shape, this.mParent, false);
            } else if (cardOperation instanceof PlusMinusCardItem || cardOperation instanceof SpecPlusMinusCardItem) {
                parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_button_long_shape, this.mParent, false);
            } else if (isLongShape(cardOperation)) {
                // The title, if any, goes to ll_title_content, the content to the left and the
                // operation to the right. Focus handling prefers the title container.
                View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_1_item_3_operation, this.mParent, false);
                this.mParent.addView(layout);
                if (cardtitle != null)
                    cardtitle.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_title_content), 3, 0);
                cardContent.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_left), 3, 1);
                cardOperation.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_right), 3, 2);
                setDeviceName(this.mParent, this.mDevice);
                findProgressView(layout);
                if (cardtitle != null)
                    requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_title_content));
                else
                    requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_left));
                return;
            }
        }

        // A number content selects this layout whatever the operation is, replacing any layout
        // chosen above; only the text/button check below runs after it.
        if (isNumberShape(cardContent)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_number_long_shape, this.mParent, false);
        }

        if (isTextShape(cardContent) && isButtonShape(cardOperation)) {
            parentView = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_2_item_vertical_title_opration_text_button, this.mParent, false);
        }

        // Logs the device model, or an empty string when mDevice is null, and leaves the parent
        // without a layout.
        if (parentView == null) {
            Log.e("cardRender", "the type of cardItem illegal,model:" + (this.mDevice != null ? this.mDevice.model : ""));
            return;
        }
        this.mParent.addView(parentView);
        if (cardtitle != null)
            cardtitle.setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_title_content), 3, 0);
        // Content goes on top and operation below. Positions stay 1 and 2 even with two items,
        // because every call in this renderer passes a count of 3.
        cardContent.setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_top), 3, 1);
        cardOperation.setCardItemView((ViewGroup) parentView.findViewById(R.id.ll_layout_bottom), 3, 2);

        setDeviceName(this.mParent, this.mDevice);

        findProgressView(parentView);
        // Focus handling gets the title container if there is a title. Otherwise it gets the top
        // content slot, unless the content is text-shaped, in which case it gets the bottom
        // operation slot.
        if (cardtitle != null) {
            requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_title_content));
        } else if (!isTextShape(cardContent)) {
            requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_layout_top));
        } else
            requestFocusAndroidPie((ViewGroup) parentView.findViewById(R.id.ll_layout_bottom));
    }

    /**
     * The lamp layout puts an optional title in ll_title_content. The two palette items are linked
     * through setCtItem, and then both bind to the same ll_content container, the
     * PaletteCtCardItem first.
     */
    private void renderBedSideLamp(CardItem cardtitle, CardItem cardContent, CardItem cardOperation) {
        View layout = LayoutInflater.from(this.mContext).inflate(R.layout.miui10_cardlayout_lamp, this.mParent, false);
        this.mParent.addView(layout);
        if (cardtitle != null)
            cardtitle.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_title_content), 3, 0);

        // These casts hold because render calls this only after instanceof checks on both items.
        PaletteCardItem paletteCardItem = (PaletteCardItem) cardContent;
        PaletteCtCardItem paletteCtCardItem = (PaletteCtCardItem) cardOperation;
        paletteCardItem.setCtItem(paletteCtCardItem);
        paletteCtCardItem.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_content), 3, 1);
        paletteCardItem.setCardItemView((ViewGroup) layout.findViewById(R.id.ll_content), 3, 1);
        setDeviceName(this.mParent, this.mDevice);
        findProgressView(layout);
        if (cardtitle != null)
            requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_title_content));
        else
            requestFocusAndroidPie((ViewGroup) layout.findViewById(R.id.ll_content));
    }

}
