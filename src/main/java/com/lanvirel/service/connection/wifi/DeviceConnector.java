package com.lanvirel.service.connection.wifi;

import android.content.Context;

import com.lanvirel.common.people.People;

/**
 * The connection attempt of one screen, for the signed-in account. Stopping it ends the cloud check
 * still running, so its late answer reaches no screen.
 */
public class DeviceConnector {

    public DeviceConnector(Context context, People people) {
    }

    public void stop() {
        CloudConnector.getInstance().setListener(null);
    }
}
