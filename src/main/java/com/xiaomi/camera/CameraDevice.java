/*
 * Base class for camera devices. A factory picks a subclass from the device model string.
 * Subclasses do the connecting, streaming and decoding, and report back through protected
 * callbacks, which update the prepared, preparing and receivingFrames flags and forward events to
 * PrepareListener and FrameHandler. Encoded audio frames that subclasses pass to enqueueFrame are
 * queued only while decoding is enabled. AudioDecodeThread takes each one, decodes it through
 * decodeAudio and delivers a copy of the PCM to onAudioData.
 */
package com.xiaomi.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.camera.lib.WorkThread;
import com.xiaomi.camera.mijia.MijiaCameraDevice;
import com.xiaomi.camera.xiaobai.Xiaobai2CameraDevice;
import com.xiaomi.camera.xiaobai.Xiaobai5CameraDevice;
import com.xiaomi.camera.xiaobai.XiaobaiCameraDevice;
import com.xiaomi.camera.xiaofang.XiaofangCameraDF3Device;
import com.xiaomi.camera.xiaofang.XiaofangCameraDevice;
import com.xiaomi.camera.syvolin.SyvoLinCameraDevice;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class CameraDevice {
    protected final AbstractDevice device;
    protected PrepareListener prepareListener;
    protected FrameHandler frameHandler;
    protected boolean prepared = false;//是否初始化成功
    protected boolean preparing = false;//是否正在初始化中，不代表失败
    protected boolean receivingFrames = false;//是否收到过音视频帧
    /**
     * Written by start/stopAudioDecoding and read by enqueueFrame on the caller's thread.
     */
    private volatile boolean decodingEnabled = false;
    /**
     * Holds at most 60 frames; offer drops any frame beyond that.
     */
    private LinkedBlockingQueue<AVFrame> frameQueue = new LinkedBlockingQueue<>(60);
    private AudioDecodeThread audioDecodeThread = null;

    /**
     * Models with the "yunyi.camera." prefix are checked first, then the others by exact match;
     * any other model, for example "chuangmi.camera.v3", throws IllegalArgumentException.
     */
    public static CameraDevice createCameraDevice(AbstractDevice device) {
        String model = device.getDeviceModel();
        Log.d("CameraDevice", "createCameraDevice: model = " + model + " device " + device);
        CameraDevice cameraDevice;
        if (model.startsWith("yunyi.camera.")) {
            cameraDevice = new SyvoLinCameraDevice(device);
        } else if ("chuangmi.camera.xiaobai".equals(model)) {
            cameraDevice = new XiaobaiCameraDevice(device);
        } else if ("chuangmi.camera.v2".equals(model)) {
            cameraDevice = new Xiaobai2CameraDevice(device);
        }else if ("chuangmi.camera.v5".equals(model)) {
            cameraDevice = new Xiaobai5CameraDevice(device);
        } else if ("mijia.camera.v1".equals(model)) {
            cameraDevice = new MijiaCameraDevice(device);
        } else if ("isa.camera.isc5".equals(model)) {
            cameraDevice = new XiaofangCameraDevice(device);
        } else if ("isa.camera.df3".equals(model)) {
            cameraDevice = new XiaofangCameraDF3Device(device);
        } else {
            throw new IllegalArgumentException("Unspported device mode: " + model);
        }
        return cameraDevice;
    }

    public CameraDevice(AbstractDevice device) {
        this.device = device;
    }

    public AbstractDevice getDevice() {
        return device;
    }

    protected abstract void startPrepare(String pincode);

    public void setPrepareListener(PrepareListener listener) {
        prepareListener = listener;
    }

    public void setFrameHandler(FrameHandler handler) {
        frameHandler = handler;
    }

    /**
     * preparing is set before startPrepare, so a second call during preparation returns early.
     * Only onPrepared, onPrepareError or onPinCodeError clears it again.
     */
    public void prepareDevice2(String pincode) {
        Log.d("CameraDevice", "prepareDevice() called with: pincode = [" + pincode + "]");
        if (isPrepared() || preparing) {
            Log.w("CameraDevice", "prepare: already prepared, skip");
            return;
        }

        receivingFrames = false;
        preparing = true;
        startPrepare(pincode);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isReceivingFrames() {
        return receivingFrames;
    }

    public enum VideoQuality {AUTO, MAX, HIGH, NORMAL, LOW}

    /**
     * The base version ignores quality and reports 0.
     */
    public int setVideoQuality(VideoQuality quality) {
        return 0;
    }

    protected abstract void onAudioStart();

    protected void onPinCodeError() {
        Log.d("CameraDevice", "onPinCodeError: ");
        preparing = false;
        if (prepareListener != null) {
            prepareListener.onPinCodeError(this);
        }
    }

    protected void onPrepareError(int error, String msg) {
        Log.e("CameraDevice", "onPrepareError: " + error);
        preparing = false;
        if (prepareListener != null) {
            prepareListener.onPrepareFailed(this, error, msg);
        }
    }

    protected void onPrepared() {
        Log.d("CameraDevice", "onPrepared: ");
        preparing = false;
        prepared = true;
        if (prepareListener != null) {
            prepareListener.onPrepared(this);
        }
    }

    /**
     * onStarted fires once, on the first frame after preparation or after onFrameError, before
     * that frame is delivered.
     */
    protected void onFrame(AVFrame frame) {
        if (!receivingFrames) {
            if (frameHandler != null) {
                frameHandler.onStarted();
            }
            receivingFrames = true;
        }
        if (frameHandler != null) {
            frameHandler.onVideoFrame(frame);
        }
    }

    /**
     * Frames that arrive while decoding is disabled, or while 60 are queued, are dropped without
     * notice.
     */
    protected void enqueueFrame(AVFrame frame) {
        if (decodingEnabled) {
            frameQueue.offer(frame);
        }
    }

    protected void onFrameError(int error, String msg) {
        Log.d("CameraDevice", "onFrameError: error = " + error + " msg = " + msg);
        // Clearing this makes the next onFrame call fire onStarted again.
        receivingFrames = false;
        if (frameHandler != null) {
            frameHandler.onFrameError(error, msg);
        }
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void startStream();

    public abstract void stopStream();

    /**
     * Does nothing while enabled. Otherwise it stops any leftover thread before starting a new
     * one, then enables queuing.
     */
    public void startAudioDecoding() {
        if (!decodingEnabled) {
            if (audioDecodeThread != null) {
                audioDecodeThread.requestStop();
                audioDecodeThread = null;
            }
            audioDecodeThread = new AudioDecodeThread();
            audioDecodeThread.start();
            decodingEnabled = true;
        }
    }

    /**
     * Can be called when no thread exists; it still disables queuing.
     */
    public void stopAudioDecoding() {
        if (audioDecodeThread != null) {
            audioDecodeThread.requestStop();
            audioDecodeThread = null;
        }
        decodingEnabled = false;
    }

    public abstract void setSpeakerphone(boolean onoff);

    public int getWatermarkResId() {
        return 0;
    }

    public Drawable getDeviceIcon(Context context) {
        return null;
    }

    public int getAudioSampleRate() {
        return 16000;
    }

    /**
     * Decodes nSize bytes of frame data into pcmData, whose capacity is size, and returns the byte
     * count; only positive counts are delivered.
     */
    protected abstract int decodeAudio(short codecId, byte[] pcmFrameData, int nSize, byte[] pcmData, int size);

    private class AudioDecodeThread extends WorkThread {
        byte[] pcmBuffer;

        public AudioDecodeThread() {
            super("AudioDecodeThread");
            Log.e("thread", "[thread create] " + getName());
        }

        @Override
        protected int doWork() throws InterruptedException {
            // The size is read before take. With 30 queued, one frame is taken and the other 29
            // are discarded, so a backlog is dropped rather than played late.
            int queueSize = frameQueue.size();
            AVFrame avFrame = frameQueue.take();
            if (queueSize > 25) {
                frameQueue.clear();
            }
            // Checking running skips decoding once a stop has been requested.
            if (avFrame != null && running) {
                int size = decodeAudio(avFrame.getCodecId(), avFrame.frmData, avFrame.getFrmSize(),
                        pcmBuffer, pcmBuffer.length);
                if (size > 0 && running) {
                    // The result is copied out because pcmBuffer is reused for the next frame.
                    byte[] data = new byte[size];
                    System.arraycopy(pcmBuffer, 0, data, 0, size);
                    if (frameHandler != null) {
                        frameHandler.onAudioData(data, avFrame.getTimeStamp());
                    }
                }
            }
            return 0;
        }

        @Override
        protected void prepare() {
            // 10240 bytes is the capacity passed to decodeAudio as size.
            pcmBuffer = new byte[10240];
            onAudioStart();
        }

        @Override
        protected void cleanup() {
            pcmBuffer = null;
            onAudioStop();
        }
    }

    protected abstract void onAudioStop();

    public interface PrepareListener {
        void onPinCodeError(CameraDevice device);

        void onPrepareFailed(CameraDevice device, int error, String msg);

        void onPrepared(CameraDevice device);
    }

    public interface FrameHandler {
        void onStarted();

        void onFrameError(int error, String msg);

        void onVideoFrame(AVFrame frame);

        void onAudioData(byte[] data, long timestamp);
    }


}
