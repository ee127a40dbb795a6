/*
 * Checks whether the default Bluetooth adapter reports a connected headset profile. It returns
 * false when there is no adapter or the query throws.
 */
package audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import app.sylanor.AVLog;

public class AudioUtils {

    // 检查蓝牙耳机是否已连接
    @SuppressLint("MissingPermission")
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            try {
                // Only STATE_CONNECTED counts, so a headset that is still connecting yields false.
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
                        BluetoothProfile.STATE_CONNECTED) {
                    return true;
                }
            } catch (Exception e) {
                // The exception is logged, and the method then falls through to return false.
                AVLog.error("AudioUtils", e.toString());
            }
        }
        return false;
    }
}
