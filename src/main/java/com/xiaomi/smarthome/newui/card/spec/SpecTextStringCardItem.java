/*
 * Renders one device property as a card row with a description and a text value, and no divider.
 * setCardItemView inflates the row, captures the views' default colours and may align the
 * description with the value. It then feeds the current property value through onPropChanged into
 * updateText. updateText hides the description when there is no property name and maps the value
 * to display text through the card type. It picks recorded or offline colours from the online and
 * data-init state.
 */
package com.xiaomi.smarthome.newui.card.spec;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.miotcard.R;
import com.xiaomi.smarthome.newui.card.BaseCardRender;
import com.xiaomi.smarthome.newui.card.CardItemUtils;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;


public class SpecTextStringCardItem extends SpecCardItem {
    private int mTextColorDisable;
    private int mTextColorDesc;
    private int mTextColorValue;
    TextView mTvValue;
    TextView mTvDesc;


    public SpecTextStringCardItem(SpecCardType cardType, Pair<SpecService, SpecProperty> pair) {
        super(cardType, pair);
    }

    @Override
    public void onPropChanged(String propKey, Object value) {
        // No activity check is made here; only the destroyed flag and the null views in updateText
        // guard the update.
        if (hasDestroy()) return;
        updateText(value);
    }

    @Override
    protected void setDivider(View view, int index, int padding) {
        // 文字类型没有分割线
    }

    @Override
    public void setCardItemView(ViewGroup parent, int index, int padding) {
        super.setCardItemView(parent, index, padding);
        RelativeLayout view = (RelativeLayout) addView(parent, R.layout.miui10_card_item_text_string);
        Resources res = parent.getResources();
        mTextColorDisable = res.getColor(R.color.tv_card_title_offline);
        mTvDesc = (TextView) view.findViewById(R.id.desc);
        mTvValue = (TextView) view.findViewById(R.id.value);
        if (mTvDesc == null || mTvValue == null) {
            return;
        }
        mTextColorDesc = mTvDesc.getCurrentTextColor();
        mTextColorValue = mTvValue.getCurrentTextColor();
        // For any non-zero layout type, the description's left edge is aligned to the value view;
        // layout type 0 keeps the layout's own positioning.
        if (getCard().layoutType != 0) {
            RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) mTvDesc.getLayoutParams();
            descParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.value);
        }
        // There is no unit view here, so null is passed in its place.
        CardItemUtils.setTextSize7(getCard(), mTvDesc, mTvValue, null);
        CardItemUtils.setStatusPadding(getCard().cardTypes, view, padding);
        // setDivider is overridden above as a no-op, so this call adds nothing unless a subclass
        // overrides it again.
        setDivider(view, index, padding);
        onPropChanged(propKey, mCardType.getPropValue(getDevice(), mPair));
    }

    private void updateText(Object propValue) {
        if (hasDestroy()) return;
        TextView desc = mTvDesc;
        TextView value = mTvValue;
        if (desc == null || value == null) {
            return;
        }
        String original = getPropName();
        if (original != null) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(original);
        } else {
            desc.setVisibility(View.GONE);
        }
        // A null value shows "--"; otherwise the card type maps the raw value to a display name.
        if (propValue == null) {
            value.setText("--");
        } else {
            String valueString = String.valueOf(mCardType.getValueName(getDevice(), mPair, propValue));
            value.setText(valueString);
        }
        String textColor = mCardType.getValueTextColor(getDevice(), mPair, propValue);
        // A per-value colour replaces the stored value colour for this and all later updates.
        // Color.parseColor throws on unparseable text.
        if (!TextUtils.isEmpty(textColor)) {
            mTextColorValue = Color.parseColor(textColor);
        }
        if (getDevice().isOnline && mDataInitState == BaseCardRender.DataInitState.DONE) {
            value.setTextColor(mTextColorValue);
            desc.setTextColor(mTextColorDesc);
        } else {
            desc.setTextColor(mTextColorDisable);
            value.setTextColor(mTextColorDisable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the destroyed flag so that later onPropChanged calls return at once.
        setDestroyed(true);
        mTvDesc = null;
        mTvValue = null;
    }
}
