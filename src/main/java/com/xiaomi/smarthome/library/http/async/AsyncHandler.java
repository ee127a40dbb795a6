package com.xiaomi.smarthome.library.http.async;

import com.xiaomi.smarthome.library.http.Error;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles the outcome of HttpApi requests: processResponse gets each HTTP reply, processFailure
 * each failed call, on the HTTP client's thread.
 */
public abstract class AsyncHandler {
    public abstract void onSuccess(Object result, Response response);

    public abstract void onFailure(Error error, Exception e, Response response);

    public abstract void processResponse(Response response);

    public abstract void processFailure(Call call, IOException e);
}
