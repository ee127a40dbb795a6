/*
 * Carries the core's network calls. Device RPCs and generic smart-home API calls go to
 * SmartHomeRequestManager with RC4. The callMethod overloads that take parameters build an RPC
 * object from method and params and pass it to the string overload, which posts it to
 * /home/rpc/{did} and gives the parser the reply JSON as text. callHttpApi instead calls a full
 * URL on the IO pool with its own lazily created OkHttpClient. Results reach the device-style
 * Callback through deliver(), which turns parser exceptions into onFailure(-1, message).
 */
package com.xiaomi.smarthome.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.api.INetworkClientApi;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The core's network client: cloud requests go through SmartHomeRequestManager.
 */
public class NetworkClient implements INetworkClientApi {
    /**
     * Identity parser shared by the calls that want the entire reply object, which they then turn
     * back into text.
     */
    private static final JsonParser<JSONObject> WHOLE = new JsonParser<JSONObject>() {
        @Override
        public JSONObject parse(JSONObject jsonObject) {
            return jsonObject;
        }
    };
    /**
     * Created on first use by httpClient() and reused for every callHttpApi request.
     */
    private OkHttpClient mHttpClient;

    @Override
    public <R> AsyncHandle sendSmartHomeRequest(Context context, NetRequest request, JsonParser<R> parser, Crypto crypto, AsyncCallback<R, Error> callback) {
        // Passes false as the last flag, whereas callMethod and callSmartHomeApi pass true.
        return SmartHomeRequestManager.getInstance().sendSmartHomeRequestEx(context, request, parser, crypto, callback, false);
    }

    /**
     * POST /home/rpc/{did} with data = the RPC JSON; the parser gets the whole reply text.
     */
    @Override
    public <T> void callMethod(String did, String token, String method, final Callback<T> callback, final Parser<T> parser) {
        // The method argument here is already the full RPC text, and it is sent as the single
        // "data" parameter.
        List<KeyValuePair> queries = new ArrayList<>();
        queries.add(new KeyValuePair("data", method));
        NetRequest request = new NetRequest.Builder().method("POST").path("/home/rpc/" + did).addQueries(queries).build();
        SmartHomeRequestManager.getInstance().sendSmartHomeRequestEx(null, request, WHOLE, Crypto.RC4, new AsyncCallback<JSONObject, Error>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply object is turned back into text because deliver() and Parser work on
                // strings.
                deliver(result.toString(), callback, parser);
            }

            @Override
            public void onFailure(Error error) {
                // With a null callback the error is dropped, just as deliver() drops a success.
                if (callback != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                }
            }
        }, true);
    }

    @Override
    public <T> void callMethod(String did, String token, String method, Object[] params, Callback<T> callback, Parser<T> parser) {
        // Each element is put as given, e.g. {1, "on"} becomes [1,"on"]; a null params array gives
        // an empty JSON array.
        JSONArray array = new JSONArray();
        if (params != null) {
            for (Object param : params) {
                array.put(param);
            }
        }
        callRpc(did, token, method, array, callback, parser);
    }

    @Override
    public <T> void callMethod(String did, String token, String method, JSONArray params, Callback<T> callback, Parser<T> parser) {
        callRpc(did, token, method, params, callback, parser);
    }

    @Override
    public <T> void callMethod(String did, String token, String method, JSONObject params, Callback<T> callback, Parser<T> parser) {
        callRpc(did, token, method, params, callback, parser);
    }

    /**
     * The RPC text {"method": method, "params": params}.
     */
    private <T> void callRpc(String did, String token, String method, Object params, Callback<T> callback, Parser<T> parser) {
        // Example: method "get_prop" with params ["power"] gives an object with method "get_prop"
        // and params ["power"], which is then sent through the string overload.
        JSONObject rpc = new JSONObject();
        try {
            rpc.put("method", method);
            // A null params is sent as [], so the params key is always present.
            rpc.put("params", params == null ? new JSONArray() : params);
        } catch (JSONException e) {
            // The callback gets code -1 with the exception message, and nothing is sent.
            if (callback != null) {
                callback.onFailure(-1, String.valueOf(e.getMessage()));
            }
            return;
        }
        callMethod(did, token, rpc.toString(), callback, parser);
    }

    /**
     * Common end of the RPC and HTTP paths. With no callback the result is dropped, and with no
     * parser onSuccess(null) is called. Any exception from the parser, or from onSuccess itself,
     * becomes onFailure(-1, message).
     */
    private static <T> void deliver(String text, Callback<T> callback, Parser<T> parser) {
        if (callback == null) {
            return;
        }
        try {
            callback.onSuccess(parser == null ? null : parser.parse(text));
        } catch (Exception e) {
            callback.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A plain HTTP call to a full URL, answered on the IO pool: the pairs go into the query of a GET, into the
     * form of a POST.
     */
    @Override
    public <T> void callHttpApi(final String url, final String method, final String data, final List<KeyValuePair> params, final Callback<T> callback, final Parser<T> parser) {
        // The whole exchange runs on an IO pool thread, and execute() blocks there, so the
        // callbacks arrive on that thread and not on the caller's.
        ThreadUtil.getIoThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                // Both a query and a form are filled with every pair, but only the one matching
                // the method is sent.
                FormBody.Builder form = new FormBody.Builder();
                // data, when given, goes only into the POST form and never into a GET query.
                if (data != null) {
                    form.add("data", data);
                }
                for (KeyValuePair p : params == null ? Collections.<KeyValuePair>emptyList() : params) {
                    query.addQueryParameter(p.getKey(), p.getValue());
                    form.add(p.getKey(), p.getValue());
                }
                Request.Builder builder = new Request.Builder();
                // Any method other than POST (compared ignoring case) is sent as a GET; for
                // example, "put" becomes a GET that carries the pairs in its query.
                if ("POST".equalsIgnoreCase(method)) {
                    builder.url(url).post(form.build());
                } else {
                    builder.url(query.build());
                }
                // try-with-resources closes the response on every path. A non-2xx reply reports
                // its HTTP status code and message, and a transport IOException reports -1.
                try (Response response = httpClient().newCall(builder.build()).execute()) {
                    // A reply with no body is parsed as the empty string.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(body, callback, parser);
                    } else if (callback != null) {
                        callback.onFailure(response.code(), response.message());
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(-1, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Synchronized because pool threads may call it at the same moment; they all then share one
     * client.
     */
    private synchronized OkHttpClient httpClient() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient();
        }
        return mHttpClient;
    }

    @Override
    public void callSmartHomeApi(String url, String method, String data, String argumentName, final AsyncCallback<String, Error> callback) {
        List<KeyValuePair> queries = new ArrayList<>();
        // An empty or null argumentName falls back to "data"; for example ("", "{}") sends
        // data={}.
        queries.add(new KeyValuePair(TextUtils.isEmpty(argumentName) ? "data" : argumentName, data));
        // url is used as the request path under the API host, and method is used as given.
        NetRequest request = new NetRequest.Builder().method(method).path(url).addQueries(queries).build();
        SmartHomeRequestManager.getInstance().sendSmartHomeRequestEx(null, request, WHOLE, Crypto.RC4, new AsyncCallback<JSONObject, Error>() {
            @Override
            public void onSuccess(JSONObject result) {
                // callback must not be null here, because both outcomes call it directly.
                callback.onSuccess(result.toString());
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        }, true);
    }
}
