package com.xiaomi.smarthome.screens;

import android.content.Context;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.account.AccountClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.network.NetworkClient;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The core client's cloud calls, recorded; a path answers its set result, else error -1. */
public class RecordingCloud extends NetworkClient {
    public final List<String> paths = new ArrayList<>();
    public final List<String> data = new ArrayList<>();
    public final Map<String, String> results = new HashMap<>();

    private static final Map<String, Object> sSaved = new HashMap<>();

    /** Puts the core client's fields back as they were before install. */
    public static void restore() throws Exception {
        for (Map.Entry<String, Object> e : sSaved.entrySet()) {
            Field f = SmartHomeClient.class.getDeclaredField(e.getKey());
            f.setAccessible(true);
            f.set(null, e.getValue());
        }
        sSaved.clear();
    }

    public static RecordingCloud install(Context app) throws Exception {
        RecordingCloud cloud = new RecordingCloud();
        set("sNetworkClient", cloud);
        set("sAppContext", app);
        if (SmartHomeClient.getConfig() == null) {
            set("sConfig", new SmartHomeClient.ClientConfig());
        }
        if (SmartHomeClient.getAccountClient() == null) {
            set("sAccountClient", new AccountClient());
        }
        return cloud;
    }

    private static void set(String name, Object value) throws Exception {
        Field f = SmartHomeClient.class.getDeclaredField(name);
        f.setAccessible(true);
        if (!sSaved.containsKey(name)) {
            sSaved.put(name, f.get(null));
        }
        f.set(null, value);
    }

    @Override
    public <R> AsyncHandle sendSmartHomeRequest(Context context, NetRequest request, JsonParser<R> parser, Crypto crypto, AsyncCallback<R, Error> callback) {
        paths.add(request.getPath());
        data.add(request.getQueries().get(0).getValue());
        String result = results.get(request.getPath());
        try {
            if (result == null) {
                callback.onFailure(new Error(-1, "no answer"));
            } else {
                callback.onSuccess(parser.parse(new JSONObject(result)));
            }
        } catch (Exception e) {
            callback.onFailure(new Error(-2, e.toString()));
        }
        return null;
    }
}
