/*
 * Turns API responses into typed results on the shared work handler, keeping live and cached
 * responses apart. parse checks the response's "code" through ErrorCode and picks which JSON to
 * hand to the parser. It then routes the outcome to the success, cache or failure callback. The
 * three-argument form passes false for returnWithRawResult, so it hands over the "result" object
 * when there is one.
 */
package com.xiaomi.smarthome.core.network.api;

import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.ErrorCode;
import com.xiaomi.smarthome.frame.JsonParser;
import com.xiaomi.smarthome.library.safejson.JSONObjectSafe;

import org.json.JSONObject;

public class SmartHomeApiParser {
    /**
     * Lazily created under mLock in getInstance; the class holds no other state.
     */
    private static SmartHomeApiParser sInstance = null;
    private static Object mLock = new Object();

    public static SmartHomeApiParser getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new SmartHomeApiParser();
                }
            }
        }
        return sInstance;
    }

    private SmartHomeApiParser() {
    }

    public <R> void parse(NetResult netResult, JsonParser<R> parser, AsyncCallback<R, Error> callback) {
        parse(netResult, parser, callback, false);
    }

    public <R> void parse(final NetResult netResult, final JsonParser<R> parser, final AsyncCallback<R, Error> callback, final boolean returnWithRawResult) {
        // A null result fails immediately on the caller's thread; all other outcomes arrive from
        // the work handler.
        if (netResult == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(ErrorCode.INVALID.getCode(), ""));
            }
        } else {
            ThreadUtil.getWorkHandler().post(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(netResult.mResponse);
                        int code = jsonObject.optInt("code");
                        if (ErrorCode.valueof(code) != ErrorCode.SUCCESS) {
                            // Cached responses never produce a failure callback, here or in the
                            // catch below. Live failures carry the server "message" and the raw
                            // response text.
                            if (!netResult.mIsCache && callback != null) {
                                String msg = jsonObject.optString("message");
                                callback.sendFailureMessage(new Error(code, msg, netResult.mResponse));
                            }
                            return;
                        }
                        JSONObject resultJson = jsonObject.optJSONObject("result");
						JSONObjectSafe resultJsonSafe;
                        // The parser gets the "result" object when present. If "result" is missing
                        // or not an object, or returnWithRawResult is set, it gets the whole
                        // response. For example, a successful response whose "result" is an array
                        // passes the top-level object.
                        if (resultJson == null || returnWithRawResult) {
							resultJsonSafe = new JSONObjectSafe(jsonObject);
                        } else {
							resultJsonSafe = new JSONObjectSafe(resultJson);
                        }
                        // Live data goes to sendSuccessMessage and cached data to
                        // sendCacheMessage, with null when no parser is given.
                        if (parser != null) {
                            R result = parser.parse(resultJsonSafe);
                            if (!netResult.mIsCache) {
                                if (callback != null) {
                                    callback.sendSuccessMessage(result);
                                }
                            } else if (callback != null) {
                                callback.sendCacheMessage(result);
                            }
                        } else if (!netResult.mIsCache) {
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        } else if (callback != null) {
                            callback.sendCacheMessage(null);
                        }
                    } catch (Exception e) {
                        if (!netResult.mIsCache && callback != null) {
                            callback.sendFailureMessage(new Error(ErrorCode.INVALID.getCode(), "wrong response format"));
                        }
                    }
                }
            });
        }
    }
}
