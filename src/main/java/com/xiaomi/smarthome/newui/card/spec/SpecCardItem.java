/*
 * Ties a spec card item to one (service, property) pair. The constructor derives propKey from the
 * pair's service and property iids, and store() returns MiotSpecCardManager, the same store
 * SpecCardType.getPropValue reads and Operation writes for spec cards.
 */
package com.xiaomi.smarthome.newui.card.spec;

import android.util.Pair;
import android.view.View;

import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.newui.card.CardItem;
import com.xiaomi.smarthome.newui.card.ControlCardInfoManager;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;

/**
 * An item of a spec card: one property of one service of the device's spec instance.
 */
public abstract class SpecCardItem extends CardItem<SpecCard, SpecCardType, Pair<SpecService, SpecProperty>> {
    protected final Pair<SpecService, SpecProperty> mPair;

    public SpecCardItem(SpecCardType cardType, Pair<SpecService, SpecProperty> pair) {
        super(cardType);
        mPair = pair;
        // For example, service iid 2 and property iid 1 give "prop.2.1".
        propKey = SpecCardType.propKey(pair);
    }

    @Override
    protected ControlCardInfoManager store() {
        return MiotSpecCardManager.getInstance();
    }

    /** The property's description. */
    public String getPropName() {
        return mPair.second.getDescription();
    }

    protected void setDivider(View view, int index, int position) {
    }
}
