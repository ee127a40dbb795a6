/*
 * Playback controls for a camera stream: start and stop rendering to a Surface, with events
 * reported through IPanelPlayCallback, plus client release, quality, direction, mute and two-way
 * call controls.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.view.Surface;

import com.xiaomi.smarthome.camera.XmActionCallback;

public interface IAllCameraPlayer {
    int LEFT = 1;
    int RIGHT = 2;
    int UP = 3;
    int DOWN = 4;

    void startPlay(Surface surface, IPanelPlayCallback playCallback);

    boolean stopPlay(IPanelPlayCallback callback);

    void releaseClient(boolean screenOn, IPanelPlayCallback callback);

    boolean isFirstFrame();

    void setVoiceType(int type);

    void setQuality(int quality, XmActionCallback callback);

    void setDirection(int direction, XmActionCallback callback);

    void setMute(boolean isMute);

    void startCall();

    void stopCall();

    boolean isCalling();
}
