/*
 * Contract for detectors made by DeviceHost.createAIFaceDetect: enable and release, query face
 * rectangles, counts and frame index, store and fetch FaceInfo per frame, and draw a face.
 */
package app.sylanor;

import android.graphics.RectF;

import java.util.List;

public interface FaceDetector {

    class FaceInfo {

    }

    interface FaceDetectCallback {

    }

    void release();

    boolean isDetecting();

    List<RectF> getFaceRects();

    int getFrameIndex();

    int getFaceCount();

    void addFace(FaceInfo faceInfo);

    int getFaceCapacity();

    FaceInfo getFace(int i, int frameIndex);

    void drawFace(FaceInfo faceInfo, int selectVideo, int color, int barColor);

    void setEnabled(boolean aiFaceDetectEnable);
}
