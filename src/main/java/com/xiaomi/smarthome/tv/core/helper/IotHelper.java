/*
 * Loads the account's homes and devices from the cloud into one shared IotData snapshot and
 * answers the home screen's questions from it. A refresh first brings the app's sign-in in line
 * with the TV's system account via LoginUtils, then syncs homes through HomeClientManager, then
 * posts the device list request and builds a new IotData from the devices, the home list and the
 * current home. Every outcome goes first to the optional callback and then, when notify is set, to
 * a local broadcast. init must run before any refresh, since loading and broadcasting both use the
 * stored context.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mi.iot.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.device.DeviceClientManager;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.bean.IotData;
import com.xiaomi.smarthome.tv.core.login.LoginUtils;
import com.xiaomi.smarthome.tv.core.login.SyncAccountCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The TV's view of the account's cloud data: homes, rooms and devices, loaded into sData.
 * A load signs the app in as the TV's system account first; with notify it tells the home screen
 * by local broadcast (action_internal_refresh_success, _failed, action_internal_login_failed).
 */
public class IotHelper {
    /**
     * Each successful load assigns a new IotData and a failed sign-in sets it to null; volatile
     * lets the network callback threads publish it to readers on other threads.
     */
    public static volatile IotData sData;
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so no Activity is held; it is
        // used later for broadcasts and for the default room name.
        sContext = context.getApplicationContext();
    }

    /** Forgets the signed-in account held by the core client. */
    public static void delAccount() {
        SmartHomeClient.getAccountClient().clearMiAccount();
    }

    /** Drops the account's loaded homes and devices. */
    public static void clearAllData() {
        sData = null;
        SmartHomeClient.getDeviceManager().clear();
    }

    /** The device SDK's handle on a cloud device, by its did; null without a did. */
    public static AbstractDevice translateAbstractDevice(Device device) {
        if (device == null || device.did == null) {
            return null;
        }
        // Only the did is carried over; the name, model and other fields of the cloud Device are
        // not passed to the SDK instance.
        return new AbstractDevice(new com.mi.iot.common.instance.Device(device.did));
    }

    public static List<Device> getCurrentHomeDevices() {
        // Reads sData once, because a concurrent load or clear could swap it between the null
        // check and the lookup.
        IotData data = sData;
        if (data == null || data.getCurrentHome() == null) {
            return Collections.emptyList();
        }
        return data.getAllDevices(data.getCurrentHome().getId());
    }

    public static List<Device> getCurrentHomeCameras() {
        IotData data = sData;
        if (data == null || data.getCurrentHome() == null) {
            return Collections.emptyList();
        }
        return data.getAllCamera(data.getCurrentHome().getId());
    }

    public static String getCurrentHomeName(Context context) {
        IotData data = sData;
        // Gives an empty name rather than null when nothing is loaded or no current home is set.
        return data == null || data.getCurrentHome() == null ? "" : data.getCurrentHome().getRawName();
    }

    public static void refreshAllData(boolean force, AsyncCallback<String, Error> callback) {
        refreshAllData(force, false, callback);
    }

    /**
     * Without force, data already loaded is answered at once.
     */
    public static void refreshAllData(boolean force, final boolean notify, final AsyncCallback<String, Error> callback) {
        // Data loaded by an earlier refresh counts as fresh, and the callback gets null as its
        // result, the same as after a full load.
        if (!force && sData != null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            if (notify) {
                broadcast("action_internal_refresh_success");
            }
            return;
        }
        // No Activity is passed, so the sign-in runs without a screen. The current login state and
        // user id decide whether LoginUtils only confirms the account, signs in again or signs
        // out.
        LoginUtils.syncSystemAccount(null, SmartHomeClient.getAccountClient().isLoggedIn(),
                SmartHomeClient.getAccountClient().getMiId(), new SyncAccountCallback() {
                    @Override
                    public void onLoginSuccess(String userId) {
                        loadHomesAndDevices(notify, callback);
                    }

                    @Override
                    public void onLoginFailed() {
                        loginFailed(notify, callback);
                    }

                    @Override
                    public void onLogoutSuccess() {
                        // Even a successful sign-out ends as a failure here, because with no
                        // system account there is nothing to load.
                        loginFailed(notify, callback);
                    }

                    @Override
                    public void onLogoutFailed() {
                        loginFailed(notify, callback);
                    }
                });
    }

    private static void loginFailed(boolean notify, AsyncCallback<String, Error> callback) {
        // Clears first, so a listener that reacts to the failure no longer finds the previous
        // account's devices.
        clearAllData();
        if (callback != null) {
            callback.onFailure(new Error(-1, "not login"));
        }
        if (notify) {
            broadcast("action_internal_login_failed");
        }
    }

    private static void loadHomesAndDevices(final boolean notify, final AsyncCallback<String, Error> callback) {
        HomeClientManager.getInstance().getDataManager().startSyncFromServer(new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                loadDevices(notify, callback);
            }

            // A failed home sync is not reported. The device list is loaded either way, and the
            // home list is then read from the data manager as it stands.
            @Override
            public void onFailure(Error error) {
                loadDevices(notify, callback);
            }
        });
    }

    /**
     * POST /home/device_list; the reply's result.list holds the devices.
     */
    private static void loadDevices(final boolean notify, final AsyncCallback<String, Error> callback) {
        List<KeyValuePair> queries = new ArrayList<>();
        // The cloud request carries its parameters as one JSON string in the "data" query.
        queries.add(new KeyValuePair("data", "{\"getVirtualModel\":false}"));
        NetRequest request = new NetRequest.Builder().method("POST").path("/home/device_list").addQueries(queries).build();
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, new JsonParser<List<Device>>() {
            @Override
            public List<Device> parse(JSONObject jsonObject) throws JSONException {
                List<Device> devices = new ArrayList<>();
                // A reply without list gives an empty device list rather than an error. An entry
                // in list that is not an object makes getJSONObject throw JSONException.
                JSONArray list = jsonObject.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    devices.add(parseDevice(list.getJSONObject(i)));
                }
                return devices;
            }
        }, Crypto.RC4, new AsyncCallback<List<Device>, Error>() {
            @Override
            public void onSuccess(List<Device> devices) {
                // The full list goes to the device manager before the snapshot is built.
                DeviceClientManager.getInstance().setDevices(devices);
                // Keyed by did in server order. A did seen twice keeps its first position but
                // holds the later Device, so the map can have fewer entries than the list.
                Map<String, Device> byDid = new LinkedHashMap<>();
                for (Device device : devices) {
                    byDid.put(device.did, device);
                }
                // Copied, so the snapshot does not share the manager's list.
                List<Home> homes = new ArrayList<>(HomeClientManager.getInstance().getDataManager().getHomeList());
                Home current = HomeClientManager.getInstance().getHomeByHomeId(HomeClientManager.getInstance().getCurrentHomeId());
                // The default-room label comes from resources, which needs init to have run. sData
                // is set before the callback and the broadcast, so both already see the new data.
                sData = new IotData(homes, current, byDid, sContext.getString(R.string.room_default));
                if (callback != null) {
                    callback.onSuccess(null);
                }
                if (notify) {
                    broadcast("action_internal_refresh_success");
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
                if (notify) {
                    broadcast("action_internal_refresh_failed");
                }
            }
        });
    }

    private static Device parseDevice(JSONObject json) {
        // Missing fields fall back to org.json's defaults: empty strings, false for isOnline and 0
        // for is_set_pincode.
        Device device = new Device();
        device.did = json.optString("did");
        device.name = json.optString("name");
        device.model = json.optString("model");
        device.token = json.optString("token");
        device.specUrn = json.optString("spec_type");
        device.isOnline = json.optBoolean("isOnline");
        device.isSetPinCode = json.optInt("is_set_pincode");
        return device;
    }

    private static void broadcast(String action) {
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(sContext).sendBroadcast(new Intent(action));
    }
}
