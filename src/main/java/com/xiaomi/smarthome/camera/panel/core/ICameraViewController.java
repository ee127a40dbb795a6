/*
 * Controls a camera video view. addVideoView places the video into a FrameLayout, with an optional
 * Bitmap, and ties it to an ICameraControllerCallback that the start, stop and release calls also
 * take. The other methods report play state and offer quality, direction, mute and call controls.
 */
package com.xiaomi.smarthome.camera.panel.core;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.xiaomi.smarthome.camera.XmActionCallback;

public interface ICameraViewController {
    boolean isFirstFrame();

    void setVoiceType(int type);

    void setQuality(int quality, XmActionCallback callback);

    boolean isDoorbell();

    void setDirection(int direction, XmActionCallback callback);

    void addVideoView(ICameraControllerCallback callback, FrameLayout rootView, boolean b, Bitmap bitmap);

    void startPlay(ICameraControllerCallback callback);

    void stopPlay(ICameraControllerCallback callback);

    boolean release(ICameraControllerCallback callback);

    void setMute(boolean isMute);

    void startCall();

    void stopCall();

    boolean isStart();

    boolean isCalling();
}
