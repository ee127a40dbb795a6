package com.xiaomi.smarthome.newui.card.profile;

/**
 * A profile item kind the card layouts place: a value stepped by plus and minus buttons.
 */
public abstract class PlusMinusCardItem extends ProfileCardItem {
    public PlusMinusCardItem(ProfileCardType cardType) {
        super(cardType);
    }
}
