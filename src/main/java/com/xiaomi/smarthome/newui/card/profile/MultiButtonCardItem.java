package com.xiaomi.smarthome.newui.card.profile;

/**
 * A profile item kind the card layouts place: a row of buttons, one value each.
 */
public abstract class MultiButtonCardItem extends ProfileCardItem {
    public MultiButtonCardItem(ProfileCardType cardType) {
        super(cardType);
    }
}
