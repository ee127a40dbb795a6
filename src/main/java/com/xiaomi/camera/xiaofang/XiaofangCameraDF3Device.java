/*
 * Xiaofang model "isa.camera.df3", which adds pan and tilt by mapping each direction to rotate and
 * pitch amounts for the Xiaofang client.
 */
package com.xiaomi.camera.xiaofang;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.camera.tutk.TutkCameraDevice;

public class XiaofangCameraDF3Device extends XiaofangCameraDevice {

    public XiaofangCameraDF3Device(AbstractDevice abstractDevice) {
        super(abstractDevice);
    }

    @Override
    public String getModel() {
        return "isa.camera.df3";
    }

    @Override
    public int moveDirection(TutkCameraDevice.Direction direction, boolean fast) {
        // Only a CameraClientXiaofang supports movement; any other client, or none, gives -1. Left
        // and right rotate by +25 and -25, up and down pitch by +5 and -5, and the speed unit is
        // 10 when fast and 5 otherwise: Right with fast sends (-25, 0, 10).
        if (client instanceof CameraClientXiaofang) {
            int rotate = 0;
            int pitch = 0;
            final int unit = fast ? 10 : 5;
            switch (direction) {
                case Left:
                    rotate = 25;
                    break;
                case Top:
                    pitch = 5;
                    break;
                case Right:
                    rotate = -25;
                    break;
                case Down:
                    pitch = -5;
                    break;
                default:
                    pitch = rotate = 0;
                    break;
            }
            return ((CameraClientXiaofang) client).cameraRotaryControl2(rotate, pitch, unit);
        }
        return -1;
    }
}
