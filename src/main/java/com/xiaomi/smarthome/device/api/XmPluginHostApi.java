/*
 * Defines the services a host app exposes to device plugins: device RPC calls, cloud and plain
 * HTTP requests, device lookup, property subscriptions, spec property and action calls, and
 * factories for camera P2P, AAC codec, video view and MP4 objects. Plugins reach it through
 * instance(), which returns whatever is stored in sXmPluginHostApi, so it yields null until a
 * subclass sets that field. Request methods report through a Callback, with a Parser turning the
 * reply text into the type the caller wants.
 */
package com.xiaomi.smarthome.device.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.xiaomi.smarthome.camera.XmAAcCodec;
import com.xiaomi.smarthome.camera.XmCameraP2p;
import com.xiaomi.smarthome.camera.XmMp4Record;
import com.xiaomi.smarthome.camera.XmP2PInfo;
import com.xiaomi.smarthome.camera.XmVideoViewGl;
import com.xiaomi.smarthome.device.api.spec.operation.ActionParam;
import com.xiaomi.smarthome.device.api.spec.operation.PropertyParam;
import com.xiaomi.smarthome.device.api.spec.operation.controller.DeviceController;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * What the app hosting device plugins (the camera code) offers them; the app installs its
 * implementation in sXmPluginHostApi.
 */
public abstract class XmPluginHostApi {
    /**
     * Assigned by the host's subclass; being protected, only subclasses and this package can set
     * it.
     */
    protected static XmPluginHostApi sXmPluginHostApi;

    /**
     * Returns the field as it stands, null before a host has set it.
     */
    public static XmPluginHostApi instance() {
        return sXmPluginHostApi;
    }

    /**
     * Three overloads send an RPC to device did, with params as an Object array, a JSON array or a
     * JSON object; the parser turns the reply into T for the callback.
     */
    public abstract <T> void callMethod(String did, String method, Object[] params, Callback<T> callback, Parser<T> parser);

    public abstract <T> void callMethod(String did, String method, JSONArray params, Callback<T> callback, Parser<T> parser);

    public abstract <T> void callMethod(String did, String method, JSONObject params, Callback<T> callback, Parser<T> parser);

    /**
     * Cloud API calls: variants key on a did or a model, and the longest one also names the host
     * and the HTTP method.
     */
    public abstract <T> void callSmartHomeApi(String did, String subUrl, String method, Callback<T> callback, Parser<T> parser);

    public abstract <T> void callSmartHomeApi(String model, String relativeUrl, JSONObject params, Callback<T> callback, Parser<T> parser);

    public abstract <T> void callSmartHomeApi(String model, String host, String relativeUrl, String method, JSONObject params, Callback<T> callback, Parser<T> parser);

    /**
     * A raw HTTP request to a full url, with a data body or form pairs.
     */
    public abstract <T> void callHttpApi(String url, String method, String data, List<NameValuePair> pairs, Callback<T> callback, Parser<T> parser);

    /**
     * The host's DeviceStat for this did, in the form plugins see.
     */
    public abstract DeviceStat getDeviceByDid(String did);

    /**
     * Subscribe and unsubscribe take the same did, pid and props; only subscribe adds a type.
     */
    public abstract void subscribeDevice(String did, int pid, List<String> props, int type, Callback<Void> callback);

    public abstract void unsubscribeDevice(String did, int pid, List<String> props, Callback<Void> callback);

    /**
     * Spec calls: set one property, read several, or run one action; each callback is typed by the
     * same param classes.
     */
    public abstract void setPropertyValue(Context context, PropertyParam propertyParam, Callback<PropertyParam> callback);

    public abstract void getPropertyValues(Context context, List<PropertyParam> propertyParams, Callback<List<PropertyParam>> callback);

    public abstract void doAction(Context context, ActionParam actionParam, Callback<ActionParam> callback);

    /**
     * Refreshes a camera's P2P credentials for the given type.
     */
    public abstract void updateP2pPwd(DeviceStat deviceStat, int type, Callback<XmP2PInfo> callback);

    /**
     * Factories for camera transport, the AAC codec, video views and MP4 recording; the host
     * chooses the implementations.
     */
    public abstract XmCameraP2p createCameraP2p(XmP2PInfo info, int type);

    public abstract XmAAcCodec createAAcCodec(boolean encode, int sampleRate, int channels, int bitRate);

    public abstract XmVideoViewGl createVideoView(Context context, FrameLayout parent, boolean hardDecode, int type);

    public abstract XmVideoViewGl createVideoViewOnFront(Context context, FrameLayout parent, boolean hardDecode, int type);

    public abstract XmVideoViewGl createMp4View(Context context, FrameLayout parent, boolean hardDecode);

    public abstract XmMp4Record createMp4Record();

    public abstract Context context();

    public abstract String getAccountId();

    public abstract DeviceController getSpecDeviceController(String did);

    /**
     * PIN of a protected device; see DeviceStat.isSetPinCode.
     */
    public abstract String getDevicePincode(String did);

    public abstract boolean isUsrExpPlanEnabled(String did);

    /**
     * Writes a log line tagged with the device model.
     */
    public abstract void logForModel(String model, String log);
}
