package com.xiaomi.smarthome.newui.card.profile;

import android.util.Pair;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.newui.card.Card;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item type of a spec card: a spec property of one service, read under
 * "prop.&lt;siid&gt;.&lt;piid&gt;", shown by its definition (format, unit, named values).
 */
public class SpecCardType extends Card.CardType<Pair<SpecService, SpecProperty>> {

    public SpecCardType(int shape) {
        this.shape = shape;
    }

    public static String propKey(Pair<SpecService, SpecProperty> pair) {
        return "prop." + pair.first.getIid() + "." + pair.second.getIid();
    }

    @Override
    public Object getPropValue(Device device, Pair<SpecService, SpecProperty> pair) {
        return MiotSpecCardManager.getInstance().getProp(device.getDid(), propKey(pair));
    }

    /** A colour for the value text, or null for the layout's own. */
    public String getValueTextColor(Device device, Pair<SpecService, SpecProperty> pair, Object value) {
        return null;
    }

    public double getRatio(Device device, Pair<SpecService, SpecProperty> pair) {
        return 1;
    }

    /**
     * A number times the ratio: one decimal for a float property, whole otherwise; null for no value.
     */
    public String formatValue(Pair<SpecService, SpecProperty> pair, Object value, double ratio) {
        if (!(value instanceof Number)) {
            return value == null ? null : String.valueOf(value);
        }
        double number = ((Number) value).doubleValue() * ratio;
        if ("float".equals(pair.second.getDefinition().getFormat())) {
            return String.format(Locale.US, "%.1f", number);
        }
        return String.valueOf(Math.round(number));
    }

    public String getUnit(Device device, Pair<SpecService, SpecProperty> pair) {
        String unit = pair.second.getDefinition().getUnit();
        if (unit == null || unit.isEmpty() || "none".equals(unit)) {
            return null;
        }
        switch (unit) {
            case "percentage":
                return "%";
            case "celsius":
                return "°C";
            case "minutes":
                return "Min";
            case "seconds":
                return "Sec";
            case "meters":
                return "m";
            default:
                return unit;
        }
    }

    /**
     * The description of a named value, the value itself otherwise.
     */
    public Object getValueName(Device device, Pair<SpecService, SpecProperty> pair, Object value) {
        JSONArray list = pair.second.getDefinition().getValueList();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value != null && String.valueOf(value).equals(item.optString("value"))) {
                return item.optString("description");
            }
        }
        return value == null ? "" : value;
    }
}
