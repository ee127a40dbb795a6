/*
 * Acts as the template for a cloud transport. sendRequest builds an OkHttp call from params(),
 * url() and the headers, runs it asynchronously and turns the reply into a NetResult through
 * decode(); subclasses change only these hooks. The OkHttpClient is rebuilt lazily after
 * setInitialized(false). A 401 reply notifies the host API before the request fails.
 */
package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.server.internal.NetCallback;
import com.xiaomi.smarthome.core.server.internal.NetHandle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cloud API requests without encryption (Crypto.NONE): parameters go as they are, GET in the
 * query, POST as a form, to HostUtil.buildHost() + "/app" + path. The other transports extend it.
 */
public class SmartHomeOpenApi {
    /**
     * Holds only this class's instance; each shown subclass keeps its own static sInstance and
     * therefore its own client.
     */
    private static SmartHomeOpenApi sInstance;
    /**
     * Volatile so that a reset from any thread is seen by client(), which reads the flag under its
     * lock.
     */
    private volatile boolean mInitialized;
    private OkHttpClient mClient;

    /**
     * Protected so that subclasses can extend the class while other code goes through
     * getInstance().
     */
    protected SmartHomeOpenApi() {
    }

    public static synchronized SmartHomeOpenApi getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeOpenApi();
        }
        return sInstance;
    }

    /**
     * false makes the next request build a fresh client (after an account or locale change).
     */
    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    protected synchronized OkHttpClient client() {
        // A reset or first use builds a new client; the old client is simply dropped, and calls
        // already running on it continue.
        if (!mInitialized || mClient == null) {
            mClient = newClientBuilder().build();
            mInitialized = true;
        }
        return mClient;
    }

    /**
     * Hook for subclasses; the base client uses 15-second connect and read timeouts.
     */
    protected OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
    }

    protected String url(NetRequest request) {
        // Example: path "/v2/homeroom/gethome" becomes host + "/app/v2/homeroom/gethome".
        return HostUtil.buildHost() + "/app" + request.getPath();
    }

    /**
     * The parameters as sent; a subclass signs or encrypts them here.
     */
    protected List<KeyValuePair> params(NetRequest request) throws Exception {
        return request.getQueries();
    }

    protected Request.Builder build(NetRequest request) throws Exception {
        // params() runs first, so a subclass that signs the parameters can fail before anything is
        // built; sendRequest reports that failure as onFailure(-1).
        List<KeyValuePair> params = params(request);
        Request.Builder builder = new Request.Builder();
        // Only GET (compared ignoring case) uses the query string; every other method, e.g. PUT,
        // is sent as a form POST.
        if ("GET".equalsIgnoreCase(request.getMethod())) {
            HttpUrl.Builder url = HttpUrl.get(url(request)).newBuilder();
            for (KeyValuePair p : params) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            builder.url(url.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (KeyValuePair p : params) {
                form.add(p.getKey(), p.getValue());
            }
            builder.url(url(request)).post(form.build());
        }
        // Headers are added rather than set, so every pair with a repeated name is sent.
        for (KeyValuePair h : request.getHeaders()) {
            builder.addHeader(h.getKey(), h.getValue());
        }
        return builder;
    }

    /**
     * The reply body as text; a subclass decrypts it here.
     */
    protected String decode(Request request, String body) throws Exception {
        return body;
    }

    public NetHandle sendRequest(NetRequest request, final NetCallback<NetResult, NetError> callback) {
        Call call;
        try {
            // Building runs on the caller's thread; a failure there is reported synchronously,
            // before sendRequest returns, with a handle that holds no call.
            call = client().newCall(build(request).build());
        } catch (Exception e) {
            callback.onFailure(new NetError(-1, String.valueOf(e.getMessage())));
            return new NetHandle(null);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors, such as a timeout, no connection or a cancelled call, arrive
                // here and are reported as -1 with the exception message.
                callback.onFailure(new NetError(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that the error branch can attach
                    // it as the extra message.
                    String body = response.body() == null ? "" : response.body().string();
                    // 401 is tested before the general success check: the host is told about the
                    // lost authorization, and the failure carries no body.
                    if (response.code() == 401) {
                        if (SmartHomeClient.getHostApi() != null) {
                            SmartHomeClient.getHostApi().onUnAuthorized();
                        }
                        callback.onFailure(new NetError(401, "unauthorized"));
                    } else if (!response.isSuccessful()) {
                        callback.onFailure(new NetError(response.code(), response.message(), body));
                    } else {
                        NetResult result = new NetResult();
                        // decode() gets call.request(), the request that was actually sent.
                        result.mResponse = decode(call.request(), body);
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    callback.onFailure(new NetError(-1, String.valueOf(e.getMessage())));
                } finally {
                    // Closed in finally on every path, including when decoding or a callback
                    // throws.
                    response.close();
                }
            }
        });
        // The returned handle wraps the live call.
        return new NetHandle(call);
    }
}
