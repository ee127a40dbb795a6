package com.xiaomi.smarthome.tv.device.delegate2;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.device.Device;

import java.util.Arrays;
import java.util.List;

/**
 * The ksmb-m1 treadmill page: power, status, speed, heart rate and the step window.
 */
public class WalkingPadM1DetailView extends WalkingPadListDetailView {
    public WalkingPadM1DetailView(AppCompatActivity activity, Device device, AbstractDevice abstractDevice) {
        super(activity, device, abstractDevice);
    }

    @Override
    List<Integer> rows() {
        return Arrays.asList(ROW_SWITCH, ROW_STATUS, ROW_SPEED, ROW_HEART, ROW_FLOAT);
    }
}
