package com.xiaomi.smarthome.newui.card.spec;

import com.xiaomi.smarthome.newui.card.Card;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;

/**
 * A card built from a device's spec instance.
 */
public class SpecCard extends Card<SpecCardType> {
}
