/*
 * Parses router API responses off the caller's thread. A singleton owns a cached thread pool, and
 * parse submits each response to it. The task reads the numeric "code" and either hands the whole
 * JSON object to the given parser or reports that code through the callback.
 */
package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.ErrorCode;
import com.xiaomi.smarthome.frame.JsonParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RouterApiParser {
    /**
     * Created lazily by double-checked locking in getInstance; volatile so other threads see the
     * fully built instance.
     */
    private static volatile RouterApiParser sInstance = null;
    private static Object mLock = new Object();
    private ExecutorService mThreadPool;

    public static RouterApiParser getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new RouterApiParser();
                }
            }
        }
        return sInstance;
    }

    private RouterApiParser() {
        this.mThreadPool = Executors.newCachedThreadPool();
    }

    public <R> void parse(final NetResult netResult, final JsonParser<R> parser, final AsyncCallback<R, Error> callback) {
        // A null result fails at once on the calling thread, while every other outcome is
        // delivered from a pool thread.
        if (netResult == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(ErrorCode.INVALID.getCode(), ""));
            }
        } else {
            this.mThreadPool.submit(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(netResult.mResponse);
                        // optInt returns 0 when "code" is absent, so a response without it is
                        // treated as success.
                        int code = jsonObject.optInt("code");
                        R result;
                        if (code == 0) {
                            if (parser != null) {
                                // The parser gets the top-level object, not a nested "result". If
                                // it throws, the catch below reports "wrong response format"
                                // instead.
                                result = parser.parse(jsonObject);
                            } else {
                                result = null;
                            }
                            if (callback != null) {
                                callback.sendSuccessMessage(result);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(code, ""));
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(ErrorCode.INVALID.getCode(), "wrong response format"));
                        }
                    }
                }
            });
        }
    }
}
