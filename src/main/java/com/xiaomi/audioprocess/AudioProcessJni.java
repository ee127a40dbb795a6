/*
 * Java binding to a native audio-processing library. The static block calls nativeInit when the
 * class is first initialized, before any other native call on it. Build holds the default
 * settings: 16 kHz mono, echo control, noise suppression, voice detection and fixed digital gain.
 * AnalyzeReverseStream is synchronized, so concurrent calls on one instance run one at a time.
 */
package com.xiaomi.audioprocess;

public class AudioProcessJni {

    static {
        nativeInit();
    }
    private static native void nativeInit( );

    /**
     * NoiseSuppression::Level
     */
    enum Level{
        kLow,
        kModerate,
        kHigh,
        kVeryHigh
    }
    /**
     * EchoControlMobile routing mode
     */
    enum RoutingMode{
        kQuietEarpieceOrHeadset,
        kEarpiece,
        kLoudEarpiece,
        kSpeakerphone,
        kLoudSpeakerphone
    }

    /**
     * {AudioProcessing::GainControl}.Mode
     */
    enum Mode{
        kAdaptiveAnalog,
        kAdaptiveDigital,
        kFixedDigital
    }

    /**
     * AudioProcessing::Build
     */
    public static class Build{
        /**
         * These defaults are plain fields that are not passed to native code in this class.
         */
        int sampleRate = 16000;
        int channels = 1;

        //EchoCancellation
        boolean echoCancellation = true;

        //EchoControlMobile
        RoutingMode routingMode = RoutingMode.kEarpiece;  //AecmConfig_t::routingMode
        boolean highPassFilter = true;

        //NoiseSuppression
        Level noiseSuppressionLevel = Level.kModerate;
        boolean noiseSuppression = true;

        //VoiceDetection
        boolean voiceActivityDetection = true;

        //GainControl
        Mode gainMode = Mode.kFixedDigital;
        boolean automaticGainControl = true;

        int delayMs = 0;
        int maxGainDb = 90;
        boolean limiterEnabled = true;
    }
    /**
     * AnalyzeReverseStream
     */
    public synchronized native int AnalyzeReverseStream(byte []data,int size,int samplingFreq);//播放线程分析线性数据

}
