/*
 * Maps the active Android network to a MissNetworkType: WIFI for Wi-Fi and MOBILE_4G for any other
 * active type. It returns UNKNOWN when there is no connectivity service or no active network, or
 * when a Throwable is raised, which is logged under AVNetworkUtils.
 */
package app.sylanor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.smarthome.camera.MissNetworkType;

public class NetworkUtils2 {

    public static MissNetworkType getNetworkType() {
        MissNetworkType network = MissNetworkType.UNKNOWN;
        try {
            Context context = AVConfig.getContext();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return network;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return network;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = MissNetworkType.WIFI;
            } else {
                network = MissNetworkType.MOBILE_4G;
            }
        } catch (Throwable e) {
            AVLog.error("AVNetworkUtils", e.toString());
        }
        return network;
    }
}
