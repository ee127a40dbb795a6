package com.xiaomi.smarthome.newui.card.spec;

import android.util.Pair;

import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;

/**
 * A spec item kind the card layouts place: a row of buttons, one value each.
 */
public abstract class SpecMultiButtonCardItem extends SpecCardItem {
    public SpecMultiButtonCardItem(SpecCardType cardType, Pair<SpecService, SpecProperty> pair) {
        super(cardType, pair);
    }
}
