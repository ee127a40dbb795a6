/*
 * Parses JSON network responses on a shared cached thread pool and reports each outcome through an
 * async callback. A lazily created singleton owns the pool. parse submits one task per response,
 * which reads the numeric "code" and either unwraps an optional "result" object for the supplied
 * parser or sends a CoreError built from the response's code and "message". Any exception during
 * parsing is reported as an INVALID error.
 */
package com.xiaomi.smarthome.stat.core;

import com.xiaomi.smarthome.core.entity.net.NetResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CoreSmartHomeApiParser {
    private static CoreSmartHomeApiParser sInstance;
    private volatile ExecutorService mThreadPool;

    private CoreSmartHomeApiParser() {
        this.mThreadPool = Executors.newCachedThreadPool();
    }

    private static Object mLock = new Object();

    /**
     * Creates the instance on first use and checks again under the lock, so concurrent first calls
     * build only one.
     */
    public static CoreSmartHomeApiParser getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new CoreSmartHomeApiParser();
                }
            }
        }
        return sInstance;
    }

    public <R> void parse(final NetResult netResult, final CoreJsonParser<R> coreJsonParser, final CoreAsyncCallback<R, CoreError> coreAsyncCallback) {
        final CoreAsyncCallback<R, CoreError> wrappedCallback = coreAsyncCallback;
        // A null response fails at once on the caller's thread with INVALID and an empty message,
        // and nothing is submitted to the pool.
        if (this.mThreadPool == null || netResult == null) {
            if (wrappedCallback != null) {
                wrappedCallback.sendFailureMessage(new CoreError(ErrorCode.INVALID.getCode(), ""));
            }
        } else {
            this.mThreadPool.submit(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(netResult.mResponse);
                        int code = jsonObject.optInt("code");
                        if (ErrorCode.valueof(code) == ErrorCode.SUCCESS) {
                            R result;
                            JSONObject resultObject = jsonObject.optJSONObject("result");
                            // When there is no "result" object, the parser receives the whole
                            // top-level response instead.
                            if (resultObject != null) {
                                jsonObject = resultObject;
                            }
                            if (coreJsonParser != null) {
                                result = coreJsonParser.parse(jsonObject);
                                if (wrappedCallback != null) {
                                    wrappedCallback.sendSuccessMessage(result);
                                }
                            } else if (wrappedCallback != null) {
                                wrappedCallback.sendSuccessMessage(null);
                            }
                        } else if (wrappedCallback != null) {
                            String msg = jsonObject.optString("message");
                            wrappedCallback.sendFailureMessage(new CoreError(code, msg));
                        }
                    } catch (Exception e) {
                        if (wrappedCallback != null) {
                            wrappedCallback.sendFailureMessage(new CoreError(ErrorCode.INVALID.getCode(), "wrong response format"));
                        }
                    }
                }
            });
        }
    }
}
