package com.xiaomi.smarthome.newui.card.profile;

/**
 * A profile item kind the card layouts place: the colour-temperature half of a lamp's palette.
 */
public abstract class PaletteCtCardItem extends ProfileCardItem {
    public PaletteCtCardItem(ProfileCardType cardType) {
        super(cardType);
    }
}
