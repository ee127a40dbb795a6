/*
 * Scales signed 8-bit PCM samples in place by a caller-supplied gain, clamping each result, and
 * holds a Context and a decibel gain setting for subclasses.
 */
package audio;

import android.content.Context;

import app.sylanor.AVLog;

public class AudioEngineBase {

    protected Context context;

    // 增益放大
    protected double gainDb = 6.0;
    /**
     * 6 dB becomes 10^(6/20) ≈ 1.995, which roughly doubles amplitude.
     */
    protected double linearGain = Math.pow(10.0, gainDb / 20.0);

    protected String label = "";

    public AudioEngineBase(Context context) {
        this.context = context;
    }

    protected void amplifyPcm(byte[] data, int sampleRate, float gain) {
        if (null == data) { return; }

        try {
            // Only 8000 Hz data is processed; any other rate leaves the buffer unchanged.
            switch (sampleRate) {
                case 8000: {
                    for (int i = 0; i < data.length; i++) {
                        float w = data[i] * gain;
                        // Clamps out-of-range products, e.g. 100 × 2.0 = 200 becomes 126 and -100
                        // × 2.0 = -200 becomes -127.
                        if (w > 127.0F)
                            w = 126.0F;
                        else if (w < -128.0F)
                            w = -127.0F;
                        // The cast truncates toward zero, so 63.9 becomes 63.
                        data[i] = (byte) w;
                    }
                }
                break;
            }
        }
        catch (Exception e) {
            AVLog.error("AudioEngineBase", "amplifyPCMData Exception:" + e.getLocalizedMessage());
        }
    }

}
