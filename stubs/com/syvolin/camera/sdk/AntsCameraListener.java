// Stand-in for the Syvolin camera SDK's AntsCameraListener: what an AntsCamera reports.
package com.syvolin.camera.sdk;

import com.tutk.IOTC.AVFrame;

public interface AntsCameraListener {
    void receiveVideoFrameData(AVFrame frame);

    void receiveVideoInfoChanged(AVFrame frame);

    void receiveErrorState(String step, int state, int errorCode);

    void receiveConnectingProgress(int percent);

    void receiveConnectSuccess();

    void receiveAudioFrameData(AVFrame frame);

    void receiveSpeakEnableInfo(boolean enable);

    void receivePasswordError(int errorType, int errorCode);

    void receiveSendIOError(int type, int errorCode);
}
