package com.xiaomi.smarthome.newui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.widget.ProgressItemView;

import java.util.ArrayList;

/**
 * Draws one device card into a parent: a subclass picks the layout from the shapes of the items
 * and puts each item into its slot. render() first binds the items to the card and device.
 */
public abstract class BaseCardRender<C extends Card<E>, E extends Card.CardType<T>, T> {
    public enum DataInitState {
        LOADING, DONE
    }

    protected C mCard;
    protected ArrayList<? extends CardItem<C, E, T>> mCardItem;
    protected ViewGroup mParent;
    protected Context mContext;
    protected Device mDevice;

    public BaseCardRender(C card, ArrayList<? extends CardItem<C, E, T>> cardItem, ViewGroup parent, Context context, Device device) {
        mCard = card;
        mCardItem = cardItem;
        mParent = parent;
        mContext = context;
        mDevice = device;
    }

    public void render() {
        for (CardItem<C, E, T> item : mCardItem) {
            item.bind(mCard, mDevice);
        }
    }

    public abstract ProgressItemView getDownloadProgressView();

    public abstract View getInstallProgressView();

    private static int shape(CardItem item) {
        return item.mCardType.shape;
    }

    protected boolean isButtonShape(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_BUTTON;
    }

    protected boolean isToggleButton(CardItem item) {
        return isButtonShape(item);
    }

    /** A slider, a plus/minus pair, a row of buttons or a light's palette. */
    protected boolean isLongShape(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_LONG || shape(item) == Card.CardType.SHAPE_LIGHT;
    }

    protected boolean isLight(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_LIGHT;
    }

    protected boolean isRobotShape(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_ROBOT;
    }

    protected boolean isNumberShape(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_NUMBER;
    }

    protected boolean isTextShape(CardItem item) {
        return shape(item) == Card.CardType.SHAPE_TEXT;
    }

    protected void setDeviceName(ViewGroup parent, Device device) {
        TextView name = parent.findViewById(R.id.card_device_name);
        if (name != null && device != null) {
            name.setText(device.getName());
        }
    }

    /**
     * The first focusable view of the slot takes the focus, so the remote lands on the card.
     */
    protected void requestFocusAndroidPie(ViewGroup slot) {
        if (slot == null) {
            return;
        }
        ArrayList<View> focusables = slot.getFocusables(View.FOCUS_DOWN);
        if (!focusables.isEmpty()) {
            focusables.get(0).requestFocus();
        }
    }
}
