/*
 * Broadcast receiver that reads the SCO audio state from each intent, logs whether it equals
 * connected, and opens the shared condition variable on connection.
 */
package app.audio.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import app.sylanor.AVLog;

class ScoStateReceiver extends BroadcastReceiver {
    final AudioProcessManager.BluetoothScoHelper scoHelper;
    final ConditionVariable scoConnected;

    ScoStateReceiver(AudioProcessManager.BluetoothScoHelper scoHelper, ConditionVariable scoConnected) {
        this.scoHelper = scoHelper;
        this.scoConnected = scoConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is missing, so such intents never open the condition.
        int scoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
        AVLog.debug("AudioProcessNew", "sco state " + (1 == scoState) + " " + intent);
        // 1 == SCO audio connected
        if (1 == scoState) {
            // Opening releases any blocked waiters; nothing here closes it again.
            this.scoConnected.open();
        }
    }
}
