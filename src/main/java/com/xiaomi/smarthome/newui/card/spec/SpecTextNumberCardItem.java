/*
 * Renders one device property as a card row of description, number and unit text views.
 * setCardItemView inflates the row, records the layout's default colours, then pushes the current
 * property value through onPropChanged; later updates take the same path into updateText and
 * setNumber. Text uses the recorded colours only while the device is online and data
 * initialisation is DONE; otherwise all three views use the offline colour. onDestroy drops the
 * views and activity so late updates return early.
 */
package com.xiaomi.smarthome.newui.card.spec;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.smarthome.application.CommonApplication;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.BaseCardRender;
import com.xiaomi.smarthome.newui.card.CardItemUtils;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;


public class SpecTextNumberCardItem extends SpecCardItem {
    /**
     * The offline colour comes from resources; the other three are captured from the inflated
     * views so they can be restored once the device is back online.
     */
    private int mTextColorDisable;
    private int mTextColorDesc;
    private int mTextColorValue;
    private int mTextColorUnit;
    private TextView mDescTv;
    private TextView mValueTv;
    private TextView mUnitTv;

    public SpecTextNumberCardItem(SpecCardType cardType, Pair<SpecService, SpecProperty> pair) {
        super(cardType, pair);
    }

    @Override
    public void onPropChanged(String propKey, Object value) {
        // Updates are dropped once destroyed, or when the hosting activity is gone or finishing.
        if (hasDestroy()) return;
        Activity activity = mActivity;
        if (activity != null && !activity.isFinishing()) {
            updateText(value);
        }
    }

    @Override
    public void setCardItemView(ViewGroup parent, int index, int padding) {
        super.setCardItemView(parent, index, padding);
        View view = addView(parent, R.layout.miui10_card_item_text_number);
        Resources res = parent.getResources();
        mTextColorDisable = res.getColor(R.color.tv_card_title_offline);
        mDescTv = view.findViewById(R.id.desc);
        mValueTv = view.findViewById(R.id.value);
        mUnitTv = view.findViewById(R.id.unit);
        // If the layout lacks any of the three views, the item stays unbound: no colours are
        // captured and no initial value is shown, and updateText bails out on the same null check.
        if (mDescTv == null || mValueTv == null || mUnitTv == null) {
            return;
        }
        mTextColorDesc = mDescTv.getCurrentTextColor();
        mTextColorValue = mValueTv.getCurrentTextColor();
        // Placeholder text, overwritten by the initial onPropChanged call below.
        mValueTv.setText(CommonApplication.getAppContext().getString(R.string.card_item_fail));
        mTextColorUnit = mUnitTv.getCurrentTextColor();
        CardItemUtils.setTextSize7(getCard(), mDescTv, mValueTv, mUnitTv);
        CardItemUtils.setStatusPadding(getCard().cardTypes, view, padding);
        // The initial fill must come last, because updateText reads the views and colours set
        // above.
        onPropChanged(propKey, mCardType.getPropValue(getDevice(), mPair));
    }

    private void updateText(Object propValue) {
        if (hasDestroy()) return;
        TextView desc = mDescTv;
        TextView value = mValueTv;
        TextView unit = mUnitTv;
        if (desc == null || value == null || unit == null) {
            return;
        }
        String original = getPropName();
        if (getDevice().isOnline && mDataInitState == BaseCardRender.DataInitState.DONE) {
            value.setTextColor(mTextColorValue);
            desc.setTextColor(mTextColorDesc);
            unit.setTextColor(mTextColorUnit);
        } else {
            desc.setTextColor(mTextColorDisable);
            value.setTextColor(mTextColorDisable);
            unit.setTextColor(mTextColorDisable);
        }
        // A null property name leaves the description view's existing text as it is.
        if (original != null) {
            desc.setText(original);
        }
        String textColor = mCardType.getValueTextColor(getDevice(), mPair, propValue);
        setNumber(propValue, getDevice(), value, unit, textColor);
    }

    protected void setNumber(Object propValue, Device device, TextView value, TextView unit, String textColor) {
        // The raw value is formatted with a device-specific ratio; an empty or null result shows
        // "--".
        String valueString = mCardType.formatValue(mPair, propValue, mCardType.getRatio(device, mPair));
        if (TextUtils.isEmpty(valueString)) {
            value.setText("--");
        } else {
            value.setText(valueString);
        }

        String unitString = mCardType.getUnit(device, mPair);
        // An empty unit leaves the unit view's previous text untouched.
        if (!TextUtils.isEmpty(unitString)) {
            String deviceModel = device.getModel();
            // For this one device model, a reported "Min" unit is displayed as "Sec".
            if (TextUtils.equals(deviceModel, "ksmb.walkingpad.v3") && TextUtils.equals(unitString, "Min")) {
                unitString = "Sec";
            }
            unit.setText(unitString);
        }
        // A per-value colour overwrites mTextColorValue, so it also applies on later online
        // refreshes. Color.parseColor throws IllegalArgumentException on unparseable text. It is
        // applied now only in the online-and-initialised state, matching the colour choice in
        // updateText.
        if (!TextUtils.isEmpty(textColor)) {
            mTextColorValue = Color.parseColor(textColor);
            if (device.isOnline && mDataInitState == BaseCardRender.DataInitState.DONE) {
                value.setTextColor(mTextColorValue);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the destroyed flag so that onPropChanged and updateText return at once.
        setDestroyed(true);
        mActivity = null;
        mDescTv = null;
        mValueTv = null;
        mUnitTv = null;
    }

}
