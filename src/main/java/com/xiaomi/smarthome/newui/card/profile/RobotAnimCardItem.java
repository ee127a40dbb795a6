package com.xiaomi.smarthome.newui.card.profile;

/**
 * A profile item kind the card layouts place: a robot's animated state.
 */
public abstract class RobotAnimCardItem extends ProfileCardItem {
    public RobotAnimCardItem(ProfileCardType cardType) {
        super(cardType);
    }
}
