package com.xiaomi.smarthome.newui.card.profile;

import com.xiaomi.smarthome.newui.card.Card;

/**
 * A card from a model's control-card profile.
 */
public class ProfileCard extends Card<ProfileCardType> {
}
