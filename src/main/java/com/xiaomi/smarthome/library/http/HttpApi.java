/*
 * Sends a Request through one lazily built OkHttp client and hands the outcome to an AsyncHandler.
 * Replies go to processResponse and transport failures go to processFailure, both on OkHttp's
 * callback thread.
 */
package com.xiaomi.smarthome.library.http;

import com.xiaomi.smarthome.library.http.async.AsyncHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP requests on one shared client.
 */
public class HttpApi {
    private static OkHttpClient sClient;

    /**
     * Built once under the class lock with 15 second connect and read timeouts, and reused by
     * every later call.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        }
        return sClient;
    }

    public static void sendRequestDefault(Request request, final AsyncHandler handler) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Only POST, in any letter case, gets a body, and that body is empty; any other method
        // string is sent as GET.
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            builder.post(RequestBody.create(null, new byte[0]));
        }
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.processFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    handler.processResponse(response);
                } finally {
                    // The response is closed even if processResponse throws.
                    response.close();
                }
            }
        });
    }
}
