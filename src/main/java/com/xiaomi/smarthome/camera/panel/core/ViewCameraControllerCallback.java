package com.xiaomi.smarthome.camera.panel.core;

import android.view.Surface;

/**
 * Abstract adapter with empty defaults for click, first-frame and video-size events and a
 * getSurface that returns null; the other callback methods are left to subclasses.
 */
public abstract class ViewCameraControllerCallback implements ICameraControllerCallback {
    @Override
    public void onViewClick() {

    }

    @Override
    public Surface getSurface() {
        return null;
    }


    @Override
    public void onFirstFrame() {

    }

    @Override
    public void setVideoSize(int width, int height) {

    }
}
