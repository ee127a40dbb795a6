package com.xiaomi.smarthome.api;

import android.content.Context;

import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public interface INetworkClientApi {
    <R> AsyncHandle sendSmartHomeRequest(Context context, NetRequest request, JsonParser<R> parser, Crypto crypto, AsyncCallback<R, Error> callback);

    /** Device RPC through the cloud; method is the RPC's JSON text. */
    <T> void callMethod(String did, String token, String method, Callback<T> callback, Parser<T> parser);

    /** Device RPC of method with its params (an Object[], a JSONArray or a JSONObject). */
    <T> void callMethod(String did, String token, String method, Object[] params, Callback<T> callback, Parser<T> parser);

    <T> void callMethod(String did, String token, String method, JSONArray params, Callback<T> callback, Parser<T> parser);

    <T> void callMethod(String did, String token, String method, JSONObject params, Callback<T> callback, Parser<T> parser);

    <T> void callHttpApi(String url, String method, String data, List<KeyValuePair> params, Callback<T> callback, Parser<T> parser);

    /** A signed cloud call to path url whose parameter argumentName carries data; the reply text goes to the callback. */
    void callSmartHomeApi(String url, String method, String data, String argumentName, AsyncCallback<String, Error> callback);
}
