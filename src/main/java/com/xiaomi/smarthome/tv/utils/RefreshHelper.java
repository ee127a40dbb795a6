package com.xiaomi.smarthome.tv.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.spec.instance.SpecDevice;
import com.xiaomi.smarthome.device.api.spec.instance.SpecProperty;
import com.xiaomi.smarthome.device.api.spec.instance.SpecService;
import com.xiaomi.smarthome.device.api.spec.operation.PropertyParam;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.newui.card.DeviceCardApi;
import com.xiaomi.smarthome.newui.card.MiotSpecCardManager;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's loads: each fresh load of the account's data is announced by local broadcast,
 * and so is each read of the current home's device properties (action_refresh_props_success).
 */
public class RefreshHelper {
    private static final RefreshHelper sInstance = new RefreshHelper();

    /** Counts the property reads; a read answered after destroy or a newer read is not announced. */
    private int mPropsRead;

    public static RefreshHelper getInstance() {
        return sInstance;
    }

    public void refreshAllData() {
        IotHelper.refreshAllData(true, true, null);
    }

    /** Reads the spec properties of the current home's online devices into the cards' values. */
    public void refreshProps() {
        List<PropertyParam> params = new ArrayList<>();
        for (Device device : IotHelper.getCurrentHomeDevices()) {
            SpecDevice spec = MiotSpecCardManager.getInstance().getSpecInstance(device.getSpecUrn());
            if (spec == null || !device.isOnline()) {
                continue;
            }
            for (SpecService service : spec.getServices().values()) {
                for (SpecProperty property : service.getProperties().values()) {
                    params.add(new PropertyParam(device.getDid(), service.getIid(), property.getIid()));
                }
            }
        }
        if (params.isEmpty()) {
            return;
        }
        final int read = ++mPropsRead;
        DeviceCardApi.getDeviceSpecProp(SmartHomeClient.getAppContext(), params, new AsyncCallback<List<PropertyParam>, Error>() {
            @Override
            public void onSuccess(List<PropertyParam> result) {
                if (read == mPropsRead) {
                    LocalBroadcastManager.getInstance(SmartHomeClient.getAppContext())
                            .sendBroadcast(new Intent("action_refresh_props_success"));
                }
            }

            @Override
            public void onFailure(Error error) {
            }
        });
    }

    /**
     * A device's tile takes its values from the cards' cache, which each read and push already
     * keeps current; the tile is redrawn by its caller.
     */
    public void renderDeviceProps(String did) {
    }

    public void destroy() {
        mPropsRead++;
    }
}
