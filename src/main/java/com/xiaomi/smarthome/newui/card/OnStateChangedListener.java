package com.xiaomi.smarthome.newui.card;

/**
 * A device property changed: "prop.&lt;name&gt;" or "prop.&lt;siid&gt;.&lt;piid&gt;".
 */
public interface OnStateChangedListener {
    void onStateChanged(String did, String prop, Object value);
}
