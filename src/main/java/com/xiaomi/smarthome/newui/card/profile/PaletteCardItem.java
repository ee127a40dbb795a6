package com.xiaomi.smarthome.newui.card.profile;

/**
 * A profile item kind the card layouts place: a lamp's colour palette, linked to its
 * colour-temperature item.
 */
public abstract class PaletteCardItem extends ProfileCardItem {
    protected PaletteCtCardItem mCtItem;

    public PaletteCardItem(ProfileCardType cardType) {
        super(cardType);
    }

    public void setCtItem(PaletteCtCardItem ctItem) {
        mCtItem = ctItem;
    }
}
