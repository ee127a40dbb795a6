// Stand-in for the camera plugin SDK's encoded video frame record.
package com.xiaomi.smarthome.camera;

public class VideoFrame {
    public final byte[] data;
    public final int frameNo, size, width, height;
    public final long timeStamp;
    public final boolean isIFrame;

    public VideoFrame(byte[] data, int frameNo, int size, int width, int height, long timeStamp, boolean isIFrame) {
        this.data = data;
        this.frameNo = frameNo;
        this.size = size;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
    }
}
