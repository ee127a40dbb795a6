/*
 * Holds router status parsed from a JSON object that has a did field and a value object, and turns
 * two of its counts into localized text through the app context. Counts are stored as strings and
 * passed as format arguments to string resources.
 */
package com.xiaomi.smarthome.tv.core.bean;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.R;

import org.json.JSONObject;

public class ExtraInfoBean {
    public String deviceId;
    public String wanRx;
    public String downloadingCount;
    public String routerName;
    public boolean unreadRisk;
    public String onlineDeviceCount;

    /**
     * Returns null only for a null json. When value is absent, only deviceId is set and the other
     * fields stay null or false. When a key inside value is missing, optInt yields 0, so the count
     * becomes "0", optString yields an empty string and optBoolean yields false.
     */
    public static ExtraInfoBean fromJson(JSONObject json) {
        ExtraInfoBean bean = null;

        if (json != null) {
            LogUtils.d("router extra: %s", json.toString());

            bean = new ExtraInfoBean();

            bean.deviceId = json.optString("did");
            JSONObject payload = json.optJSONObject("value");
            if (payload != null) {
                bean.wanRx = String.valueOf(payload.optInt("wanRX"));
                bean.downloadingCount = String.valueOf(payload.optInt("downloading_count"));
                bean.routerName = payload.optString("router_name");
                bean.unreadRisk = payload.optBoolean("unread_risk_record");
                bean.onlineDeviceCount = String.valueOf(payload.optInt("online_device_count"));
            }
        }

        return bean;
    }

    public String getOnlineDeviceText() {
        return CoreApi.getContext().getString(R.string.router_online_device_count,
                onlineDeviceCount);
    }

    public String getWanRx() {
        return wanRx;
    }

    public String getDownloadingCountText() {
        return CoreApi.getContext().getString(R.string.router_downloading_count,
                downloadingCount);
    }

    @Override
    public String toString() {
        return String.format("did %s, wanRX %s, dc %s, rn %s, odc %s",
                deviceId,
                wanRx,
                downloadingCount,
                routerName,
                onlineDeviceCount);
    }
}
