/*
 * Implements the camera library's smart-home call interface by posting the JSON body to the cloud
 * API through HttpRC4Subscriber, together with a service token from MijiaSDKHelper. The request
 * runs on the IO scheduler, and the callback is invoked on the Android main thread. A response
 * with code 0 becomes onSuccess with the result; any other code, or any error in the Single,
 * becomes onFailure.
 */
package com.xiaomi.smarthome.tv.network;

import com.xiaomi.camera.player.CameraUtils;
import com.xiaomi.smarthome.tv.core.helper.MijiaSDKHelper;
import com.xiaomi.smarthome.tv.core.network.HttpRC4Subscriber;
import com.xiaomi.smarthome.tv.core.network.ResponseResult;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Deprecated
public class CameraCallSmartHome implements CameraUtils.CallSmartHomeApi {
    @Override
    public void request(String userId, String urlpath, JSONObject jsonObject, final CameraUtils.Callback callback) {
        // The base URL comes from the "cloud.url" system property, with a built-in fallback.
        // "/app" and urlpath are appended, so urlpath "/x" is posted to the base followed by
        // "/app/x".
        Single.create(new HttpRC4Subscriber(System.getProperty("cloud.url", "http://api.iot.example") + "/app" + urlpath, jsonObject.toString(), MijiaSDKHelper.createServiceToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber() {
                    @Override
                    public void onSuccess(Object value) {
                        handleResponse((ResponseResult) value);
                    }

                    public void handleResponse(ResponseResult result) {
                        // Only code 0 counts as success; every other code is passed on along with
                        // the server's message.
                        if (result.code == 0) {
                            callback.onSuccess(result.result);
                        } else {
                            callback.onFailure(result.code, result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors from the request pipeline are reported as code -1 with a null
                        // message, which keeps them apart from codes returned by the server.
                        callback.onFailure(-1, null);
                    }
                });
    }
}
