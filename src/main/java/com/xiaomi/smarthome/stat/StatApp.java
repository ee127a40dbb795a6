/*
 * Forwards foreground and background switch events for an activity to the shared StatLogSender
 * singleton, each under a fixed event name.
 */
package com.xiaomi.smarthome.stat;

import android.app.Activity;

import com.xiaomi.smarthome.stat.report.StatLogSender;

public abstract class StatApp {
    public void switch_to_app(Activity activity) {
        StatLogSender.getInstance().sendSwitchStat("switch_to_app", activity);
    }

    public void switch_to_backstage(Activity activity) {
        StatLogSender.getInstance().sendSwitchStat("switch_to_backstage", activity);
    }
}
