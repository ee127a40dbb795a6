package com.xiaomi.smarthome.newui.card.profile;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.newui.card.Card;
import com.xiaomi.smarthome.newui.card.ControlCardInfoManager;

/**
 * One item type of a profile card; its property is read under "prop.&lt;name&gt;".
 */
public class ProfileCardType extends Card.CardType<String> {
    public ProfileCardType(int shape) {
        this.shape = shape;
    }

    public boolean isSingleButtonShape() {
        return shape == SHAPE_BUTTON;
    }

    @Override
    public Object getPropValue(Device device, String propKey) {
        return ControlCardInfoManager.getInstance().getProp(device.getDid(), propKey);
    }
}
