/*
 * Plays 16-bit mono PCM frames through an AudioTrack on a dedicated high-priority thread, and
 * feeds each played 10 ms chunk to native audio processing as the reverse stream. Callers set the
 * sample rates with configure, which sizes the chunks, then call startPlay, which creates the play
 * thread once. After that, enqueueFrame pushes byte frames into the bounded playQueue. The play
 * thread moves queued frames into a ByteDataBuffer and writes only whole 10 ms chunks.
 * audioSessionId, speakerphone and playReady are read by the play thread when it builds the track,
 * so set them before startPlay.
 */
package com.xiaomi.audioprocess;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.ConditionVariable;
import android.os.Process;
import android.util.Log;

import com.xiaomi.camera.lib.WorkThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioProcess {
    static boolean debug = false;
    int recordSampleRate;
    int playSampleRate;
    AudioPlayThread playThread;

    /**
     * Byte counts of one 10 ms chunk; both stay 0 until configure runs.
     */
    int playSampleSize = 0;
    int recordSampleSize = 0;

    boolean highPassEnabled = false;
    boolean communicationMode = false;
    /**
     * Together with communicationMode, this decides whether the play thread waits on playReady;
     * startPlay resets it to false before starting the thread.
     */
    boolean waitForReady = false;
    private AcousticEchoCanceler aec = null;
    private NoiseSuppressor noiseSuppressor = null;
    private AutomaticGainControl agc = null;

    AudioProcessJni jni;
    AudioManager audioManager;

    AudioProcessJni.Build config;

    /**
     * When above 0, the AudioTrack is created inside this audio session rather than getting a new
     * one.
     */
    volatile int audioSessionId = 0;

    int volume = 50;

    private int counter = 0;

    volatile boolean speakerphone = false;

    //播放线程创建AudioTrack前在此等待
    ConditionVariable playReady = new ConditionVariable();

    /**
     * The context is used only to look up AudioManager; config starts with the Build defaults.
     */
    public AudioProcess(Context context){
        config = new AudioProcessJni.Build();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    //设置采样率并计算每10ms的字节数
    public void configure(int playSampleRate, int recordSampleRate) {
        this.playSampleRate = playSampleRate;
        this.recordSampleRate = recordSampleRate;

        // Mono 16-bit audio uses 2 bytes per sample, so for example 16000 Hz * 2 * 10 / 1000 = 320
        // bytes (160 samples). Call this before startPlay, because initAudioTrack sizes its
        // buffers from these values.
        playSampleSize = this.playSampleRate *2*10/1000;
        recordSampleSize = this.recordSampleRate * 2 * 10 / 1000;

        Log.d("AudioProcess", "mPlaySampleSize:" + playSampleSize + " mRecordSampleSize:" + recordSampleSize);
    }

    public void requestAudioFocus(){
        if(audioManager!=null){
            // Passes no listener, so focus changes are not reported back to this class.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }
    public void abandonAudioFocus(){
        if(audioManager!=null){
            audioManager.abandonAudioFocus(null);
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Synchronized, so concurrent calls create at most one thread; while playThread is non-null,
     * later calls leave it running.
     */
    public synchronized void startPlay(){
        Log.d("AudioProcess", "startPlay");
        waitForReady = false;

        if (playThread == null) {
            playThread = new AudioPlayThread();
            playThread.start();
        }
    }

    /**
     * Does not block: when 60 frames are already queued, offer fails, the frame is dropped and
     * false is returned.
     */
    public boolean enqueueFrame(byte[] data, long timestamp) {
        boolean result = playQueue.offer(new AudioFrame(data, timestamp));
        return result;
    }

    private LinkedBlockingQueue<AudioFrame> playQueue = new LinkedBlockingQueue<>(60);
    private LinkedBlockingQueue<AudioFrame> recordQueue = new LinkedBlockingQueue<>(30);
    private LinkedBlockingQueue<AudioFrame> processedQueue = new LinkedBlockingQueue<>(30);

    public static class AudioFrame{
        public byte[] data;
        public int length;
        public long timestamp;

        /**
         * length is stored apart from data.length; the two-argument constructor sets it to the
         * whole array and throws on null data.
         */
        public AudioFrame(byte[] data, int length, long timestamp) {
            this.data = data;
            this.length = length;
            this.timestamp = timestamp;
        }
        public AudioFrame(byte[] data, long timestamp){
            this(data, data.length, timestamp);
        }
    }
    public class AudioPlayThread extends WorkThread {
        AudioTrack audioTrack;
        byte[] buffer;
        ByteDataBuffer dataBuffer;
        ByteBuffer directBuffer;

        public AudioPlayThread(){
            super("AudioPlayThread");
            Log.d("AudioProcessThread", "AudioPlayThread");
            Log.e("thread", "[Thread create] " + getName());
        }

        @Override
        protected void prepare() {
            Log.d("AudioProcessThread", "AudioPlayThread doInitial");
            // Raises the play thread to Android's urgent-audio priority before the track is built.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            initAudioTrack();
        }


        /**
         * Builds the track only while audioTrack is null; otherwise the call does nothing.
         */
        void initAudioTrack() {
            if (audioTrack == null) {
                //播放线程等待录音设备初始化
                if(communicationMode && waitForReady){
                    // Waits at most 1500 ms and then goes on even if playReady was never opened.
                    playReady.block(1500);
                }
                // The smallest buffer the platform accepts for this rate in mono 16-bit; it is
                // used directly as the track's buffer size.
                int minSize = AudioTrack.getMinBufferSize(playSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                Log.d("AudioProcessThread", "AudioTrack minSize:" + minSize);
                if(!speakerphone && communicationMode) {
                    Log.d("AudioProcessThread", "AudioTrack MODE_IN_COMMUNICATION***************");
                }else{
                    Log.d("AudioProcessThread", "AudioTrack AudioManager.MODE_NORMAL*********");
                }

                try {
                    if(audioSessionId>0){
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, minSize,
                                AudioTrack.MODE_STREAM,
                                audioSessionId);
                    }else{
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, minSize,
                                AudioTrack.MODE_STREAM);
                    }
                    if(!speakerphone) audioManager.setSpeakerphoneOn(true);
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e("AudioProcessThread", "AudioTrack init"+e);
                    audioTrack = null;
                }
                // Each buffer holds exactly one 10 ms chunk, so the direct buffer's capacity
                // equals buffer.length.
                buffer = new byte[playSampleSize];
                directBuffer =  ByteBuffer.allocateDirect(playSampleSize);
                dataBuffer = new ByteDataBuffer();
                // Drops frames queued before the track existed, so playback starts from fresh
                // data.
                playQueue.clear();
            }
        }

        void releaseAudioTrack(){
            if (audioTrack != null) {
                // flush discards any unplayed data before the native track is released.
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
            if(dataBuffer!=null){
                dataBuffer.clear();
                dataBuffer = null;
            }
            buffer = null;
        }

        @Override
        protected int doWork() throws InterruptedException {
            if (!running)
                return 0;

            // fillBuffer returns true only when a whole chunk is saved; otherwise the else branch
            // blocks for one more frame. Each call therefore either plays one chunk or adds one
            // frame.
            if(dataBuffer.fillBuffer(buffer)) {
                if (audioTrack != null && AudioUtils.isByteBufferWriteSupported()) {
                    ((Buffer) directBuffer).clear();
                    directBuffer.put(buffer);
                    ((Buffer) directBuffer).rewind();
                    // WRITE_BLOCKING returns only after the whole chunk is accepted or an error
                    // occurs.
                    int result = audioTrack.write(directBuffer, directBuffer.capacity(), AudioTrack.WRITE_BLOCKING);
                    if (result != buffer.length) {
                        Log.e("AudioProcessThread", "audioTrack.write size error");
                    }
                }else if (audioTrack != null) {
                    int result = audioTrack.write(buffer, 0, buffer.length);
                    if (result != buffer.length) {
                        Log.e("AudioProcessThread", "audioTrack.write size error");
                    }
                }
                //将已播放的数据作为反向流交给本地处理库
                if( jni!=null && running) {
                    long startTime = System.currentTimeMillis( );
                    // Size is passed in 16-bit samples: a 320-byte chunk becomes 160.
                    int result = jni.AnalyzeReverseStream(buffer, buffer.length / 2, playSampleRate);
                    if(result!=0) {
                        Log.e("AudioProcessThread", "AECMProcess AnalyzeReverseStream error:" + result);
                    }
                }
            }else{
                // Blocks until a frame arrives.
                AudioFrame frame = playQueue.take();
                if(frame!=null) {
                    dataBuffer.append(frame.data);
                }
            }
            return 0;
        }

        @Override
        protected void cleanup() {
            Log.d("AudioProcessThread", "AudioPlayThread doRelease");
            releaseAudioTrack();
        }
    }
}
