package com.xiaomi.smarthome.newui.card.profile;

import android.graphics.Color;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.newui.card.CardItem;
import com.xiaomi.smarthome.newui.card.Operation;

import java.util.List;

/**
 * An item of a profile card: its property, value range, operations and colours, as the profile
 * gives them. A value the user just set is kept until the device reports it, so an older report
 * does not move the control back.
 */
public abstract class ProfileCardItem extends CardItem<ProfileCard, ProfileCardType, String> {
    public float min;
    public float max;
    public List<Operation> operations;
    public String mStartColor;
    public String mEndColor;
    private Double mSettingValue;

    public ProfileCardItem(ProfileCardType cardType) {
        super(cardType);
    }

    public void setProp(String propKey, float min, float max, List<Operation> operations) {
        this.propKey = propKey;
        this.min = min;
        this.max = max;
        this.operations = operations;
    }

    public void saveSettingValue(Double value) {
        mSettingValue = value;
    }

    /**
     * True while a value set by the user is not yet the reported one.
     */
    public boolean hasSettingValue(double value) {
        if (mSettingValue == null) {
            return false;
        }
        if (mSettingValue == value) {
            mSettingValue = null;
            return false;
        }
        return true;
    }

    public boolean isEnable(Device device, Operation operation) {
        return device != null && device.isOnline && operation != null;
    }

    public int getColor(String color) {
        return Color.parseColor(color);
    }
}
