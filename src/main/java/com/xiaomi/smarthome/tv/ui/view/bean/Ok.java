package com.xiaomi.smarthome.tv.ui.view.bean;

import android.widget.RemoteViews;

/**
 * The answer to a request with no device to show (unsupported kind, or the default widget): the
 * shared layout with its device area hidden.
 */
public class Ok extends VoiceWigetBean {

    @Override
    public RemoteViews toRemoteViews() {
        return new Builder().hide().build();
    }

    @Override
    public String toString() {
        return "Ok{}";
    }
}
