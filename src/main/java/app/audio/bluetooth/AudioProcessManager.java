package app.audio.bluetooth;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.ConditionVariable;

import app.sylanor.AVLog;

/**
 * Audio routing of a camera call: with a Bluetooth headset the microphone goes through SCO.
 */
public class AudioProcessManager {
    /** Starts Bluetooth SCO and waits until the system reports it connected. */
    public static class BluetoothScoHelper {
        private final Context mContext;
        private final AudioManager mAudioManager;
        private final ConditionVariable mConnected = new ConditionVariable();
        private ScoStateReceiver mReceiver;

        public BluetoothScoHelper(Context context) {
            mContext = context.getApplicationContext();
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        /** True when SCO connected within timeoutMs. */
        public boolean start(long timeoutMs) {
            mReceiver = new ScoStateReceiver(this, mConnected);
            mContext.registerReceiver(mReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
            boolean connected = mConnected.block(timeoutMs);
            AVLog.debug("AudioProcessNew", "sco connected " + connected);
            return connected;
        }

        public void stop() {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
            mConnected.close();
        }
    }
}
