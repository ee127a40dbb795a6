package com.xiaomi.smarthome.newui.card;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.smarthome.device.Device;

/**
 * One item of a device card: bound to its card and device by the render, it puts its view into
 * the slot the render gives it and follows its property ("prop.…" key) through onPropChanged.
 */
public abstract class CardItem<C extends Card<E>, E extends Card.CardType<T>, T> {
    protected E mCardType;
    protected C mCard;
    protected Device mDevice;
    protected Activity mActivity;
    protected String propKey;
    protected BaseCardRender.DataInitState mDataInitState = BaseCardRender.DataInitState.DONE;
    private boolean mDestroyed;
    private final OnStateChangedListener mListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(String did, String prop, Object value) {
            if (!hasDestroy() && mDevice != null && did.equals(mDevice.getDid()) && prop.equals(propKey)) {
                onPropChanged(prop, value);
            }
        }
    };

    protected CardItem(E cardType) {
        mCardType = cardType;
    }

    void bind(C card, Device device) {
        mCard = card;
        mDevice = device;
        store().registerStateChangedListener(mListener);
    }

    /** Where this item's property values are kept. */
    protected ControlCardInfoManager store() {
        return ControlCardInfoManager.getInstance();
    }

    public C getCard() {
        return mCard;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getPropKey() {
        return propKey;
    }

    public boolean hasDestroy() {
        return mDestroyed;
    }

    public void setDestroyed(boolean destroyed) {
        mDestroyed = destroyed;
    }

    /**
     * Puts the item into its slot: index is the card's item count, padding its position.
     */
    public void setCardItemView(ViewGroup parent, int index, int padding) {
        Context context = parent.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        mActivity = context instanceof Activity ? (Activity) context : null;
    }

    protected View addView(ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        parent.addView(view);
        return view;
    }

    public abstract void onPropChanged(String prop, Object value);

    public void onDestroy() {
        store().unregisterStateChangedListener(mListener);
    }
}
