/*
 * Plays a camera's incoming audio frames and, during a call, captures microphone audio for the
 * sender. playData decodes G.711 frames into a PCM16 buffer and writes them to a streaming
 * AudioTrack, which is rebuilt whenever the frame's sample rate changes. Frames are dropped until
 * startPlayback sets the playing flag, and stopPlayback releases the track. setCallEnabled(true)
 * starts a thread that reads 640-byte microphone blocks, applies the base class's gain and hands
 * them to the Sender, routing through Bluetooth SCO when a headset is connected. configure or
 * configureCall must run before the call starts, because the thread reads the rate flag only once.
 */
package app.audio.bluetooth;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import app.sylanor.AVLog;
import audio.AudioEngineBase;

import com.xiaomi.aaccodec.G711;

/**
 * A camera's audio: plays the frames it sends (PCM16, or G.711 decoded to PCM16) on an AudioTrack, and
 * during a call records the microphone and hands the PCM to the sender.
 */
public class AudioEngine extends AudioEngineBase {
    private static final String TAG = "AudioEngine";

    /**
     * Receives each captured block; len is the byte count the read returned, which can be less
     * than the array length.
     */
    public interface Sender {
        void send(byte[] data, int len);
    }

    private final String mModel;
    private Sender mSender;
    private AudioTrack mTrack;
    /**
     * The sample rate the current track was built with; a frame at any other rate forces a new
     * track.
     */
    private int mTrackRate;
    private boolean mPlaying;
    /**
     * Read once when the recording thread starts: 0 selects 8000 Hz, and any other value selects
     * 16000 Hz.
     */
    private int mRateFlag;
    private volatile boolean mCalling;
    /**
     * Both call fields are volatile because the recording thread polls them; a thread that is no
     * longer the one stored here leaves its loop.
     */
    private volatile Thread mRecordThread;

    public AudioEngine(Context context, String model) {
        super(context);
        mModel = model;
    }

    public void setSender(Sender sender) {
        mSender = sender;
    }

    public synchronized void startPlayback() {
        mPlaying = true;
    }

    public synchronized void stopPlayback() {
        // Clearing the flag first makes later frames return early, so a new track is built only
        // after startPlayback.
        mPlaying = false;
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
    }

    /** One audio frame: codec 140 is PCM16, 1/137/138 G.711, others are taken as PCM16. */
    public synchronized void playData(byte[] data, long timestamp, short codec, int sampleRate, short s16, short s18) {
        if (!mPlaying || data == null) {
            return;
        }
        byte[] pcm = data;
        if (codec == 1 || codec == 137 || codec == 138) {
            // G.711 carries one byte per sample, and each sample becomes a 16-bit value, so a
            // 160-byte frame decodes to 320 bytes of PCM.
            pcm = new byte[data.length * 2];
            G711.decode(data, 0, data.length, pcm);
        }
        // A missing or zero rate is taken as 8000 Hz.
        int rate = sampleRate > 0 ? sampleRate : 8000;
        // The track is built on the first frame and rebuilt when the rate changes; for example, an
        // 8000 Hz track is released when a 16000 Hz frame arrives.
        if (mTrack == null || mTrackRate != rate) {
            if (mTrack != null) mTrack.release();
            mTrackRate = rate;
            // The buffer is at least 4096 bytes even when the platform minimum is smaller.
            int min = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
            mTrack.play();
        }
        // This is a blocking stream write made under the instance lock, so stopPlayback waits
        // until it returns.
        mTrack.write(pcm, 0, pcm.length);
    }

    /** rateFlag 0 is 8 kHz, any other 16 kHz; the voice types are kept by the caller's choice. */
    public void configure(int rateFlag, int voiceType, int voiceType2) {
        mRateFlag = rateFlag;
    }

    public void configureCall(int rateFlag, int a, int b, int audioType) {
        mRateFlag = rateFlag;
    }

    public synchronized void setCallEnabled(boolean enabled) {
        // Repeated calls with the same value are ignored, so one thread is started per call;
        // disabling only clears the flag, and the thread ends after its current read.
        if (enabled == mCalling) return;
        mCalling = enabled;
        if (enabled) {
            mRecordThread = new Thread(this::record, "call-record");
            mRecordThread.start();
        }
    }

    public void stopCall() {
        setCallEnabled(false);
    }

    private void record() {
        int rate = mRateFlag == 0 ? 8000 : 16000;
        AudioProcessManager.BluetoothScoHelper sco = null;
        if (audio.AudioUtils.isBluetoothHeadsetConnected()) {
            sco = new AudioProcessManager.BluetoothScoHelper(context);
            // The thread waits up to 3 seconds for SCO, and recording goes ahead whether or not
            // SCO connected.
            sco.start(3000);
        }
        // The buffer is at least 640 bytes, the size of each read: 20 ms at 16000 Hz mono PCM16,
        // or 40 ms at 8000 Hz.
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            // If creating or starting the recorder fails, the recorder and SCO are released and
            // the thread ends without sending anything.
            AVLog.error(TAG, "record " + mModel + ": " + e);
            if (record != null) record.release();
            if (sco != null) sco.stop();
            return;
        }
        byte[] buf = new byte[640];
        while (mCalling && mRecordThread == Thread.currentThread()) {
            int n = record.read(buf, 0, buf.length);
            if (n > 0 && mSender != null) {
                // The base class gain is applied to the buffer in place before it is sent.
                amplifyPcm(buf, rate, (float) linearGain);
                mSender.send(buf, n);
            }
        }
        record.release();
        if (sco != null) sco.stop();
    }
}
