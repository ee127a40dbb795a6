package com.xiaomi.smarthome.tv.device.delegate2;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;

import java.util.Arrays;
import java.util.List;

/**
 * The runmi-jscrm1 exercise bike page: status, resistance, pedal rate and the step window.
 */
public class WalkingPadDetailViewExBike extends WalkingPadListDetailView {
    public WalkingPadDetailViewExBike(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    @Override
    List<Integer> rows() {
        return Arrays.asList(ROW_STATUS, ROW_RESISTANCE, ROW_RPM, ROW_FLOAT);
    }
}
