/*
 * Implements every AntsCameraListener callback with an empty body, so a subclass such as the
 * anonymous listener in SyvoLinCameraDevice overrides only the events it handles and the others
 * are dropped. It holds no state, and each callback returns at once.
 */
package com.xiaomi.camera.syvolin;

import com.tutk.IOTC.AVFrame;
import com.syvolin.camera.sdk.AntsCameraListener;

public class SimpleAntsCameraListener implements AntsCameraListener {
    @Override
    public void receiveVideoFrameData(AVFrame frame) {

    }

    @Override
    public void receiveVideoInfoChanged(AVFrame frame) {

    }

    @Override
    public void receiveErrorState(String step, int state, int error_code) {

    }

    @Override
    public void receiveConnectingProgress(int percent) {

    }

    @Override
    public void receiveConnectSuccess() {

    }

    @Override
    public void receiveAudioFrameData(AVFrame frame) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {

    }

    @Override
    public void receivePasswordError(int errorType, int errorCode) {

    }

    @Override
    public void receiveSendIOError(int type, int errorCode) {

    }
}
