/*
 * Reports UI click events through a StatReporter for the "click" category, either as key-value
 * pairs via post or as caller-built JSON via postToDeveloper.
 */
package com.xiaomi.smarthome.stat;

import com.xiaomi.smarthome.stat.report.StatReporter;

import org.json.JSONObject;

public abstract class StatClick {
    private StatReporter reporter = new StatReporter("click");

    public StatClick() {
    }
    public void home_device_more(String model, String room, boolean isVirtual) {
        // share is 2 for a virtual device and 1 otherwise; e.g. isVirtual true sends share=2.
        reporter.post("home_device_more", "model", model, "room", room, "share", isVirtual ? 2 : 1);
    }
    public void home_device_quick(String model, String room, boolean isVirtual) {
        reporter.post("home_device_quick", "model", model, "room", room, "share", isVirtual ? 2 : 1);
    }
    public void local_control_excute(JSONObject info) {
        reporter.postToDeveloper("local_control_excute", null, info, "");
    }
    public void local_control_failed(JSONObject info) {
        reporter.postToDeveloper("local_control_failed", null, info, "");
    }
    public void miui_card_click(boolean isVirtual) {
        // type uses the same mapping: 2 for virtual, 1 otherwise.
        reporter.post("miui_card_click", "type", isVirtual ? 2 : 1);
    }
    public void miui_card_more(boolean isVirtual) {
        reporter.post("miui_card_more", "type", isVirtual ? 2 : 1);
    }
}
