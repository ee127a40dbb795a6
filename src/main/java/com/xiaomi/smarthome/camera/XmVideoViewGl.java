package com.xiaomi.smarthome.camera;

/**
 * A video view made by the plugin host for camera frames.
 */
public abstract class XmVideoViewGl {
    public interface OnScaleListener {
        void onFirstVideoShow();
    }

    public interface IVideoViewListener {
        void onVideoViewClick();
    }

    public interface PhotoSnapCallback {
        void onSnap(android.graphics.Bitmap bitmap);
    }
}
