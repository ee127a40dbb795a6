/*
 * Sets up and tears down the native camera stacks and forwards picture-in-picture requests to
 * PipCameraMediator. init2 loads the native libraries and then initialises the TUTK, Glnk and PPPP
 * clients, and its flag makes repeat calls do nothing until release2 clears it. The Application
 * and smart-home API are static fields set from outside.
 */
package com.xiaomi.camera.player;

import android.app.Application;
import android.content.Context;
import android.os.Messenger;
import android.util.Log;
import android.view.Surface;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.TutkCamera;
import com.syvolin.log.AntsLog;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class CameraUtils {

    /**
     * Must be set before init2, because initGlnk reads it for the init call and the package name.
     */
    static Application application;
    static CallSmartHomeApi smartHomeApi;
    /**
     * Guards init2. release2 resets it, so a later init2 runs the whole sequence again.
     */
    private static boolean initialized = false;

    @Deprecated
    public static void setApplication(Application app) {
        application = app;
    }

    @Deprecated
    public static void setSmartHomeApi(CallSmartHomeApi api) {
        smartHomeApi = api;
    }

    @Deprecated
    public static CallSmartHomeApi getSmartHomeApi() {
        return smartHomeApi;
    }

    /**
     * Runs native setup first, so the mediator can start the device's stream.
     */
    public static void startPip(Context context, AbstractDevice device, Surface surface, Messenger receiver) {
        init2();
        PipCameraMediator.getInstance(context).start(device);
    }

    public static void stopPip(Context context, AbstractDevice device, Surface surface, Messenger receiver) {
        PipCameraMediator.getInstance(context).stop(device);
    }

    public static void init2() {
        if (!initialized) {
            loadLibraries();
            TutkCamera.init();
            initGlnk();
            initPppp();
            initialized = true;
        }
    }

    public static void release2() {
        TutkCamera.uninit();
        GlnkClient.getInstance().release();
        deinitPppp();
        initialized = false;
    }

    private static void loadLibraries() {
        // Each library loads on its own. A missing library is logged, and loading goes on with the
        // rest.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                "miio_VoAACEncoder", "miio_PPPP_API", "miio_faad",
                "miio_G726Android", "IOTCAPIs", "miio_AVAPIs",
                "stlport_shared", "miio_audioproc", "anativehelper", "asp",
                "miio_glnkio", "miio_videodraw", "miio_videodecoder", "miio_h264decoder", "miio_yuvrgb",
                "miio_webrtc_vad", "miio_webrtc_ns", "miio_webrtc_agc", "miio_webrtc_aecm", "aac_codec", "audio_process"
        ));
        for (String item : list) {
            try {
                System.loadLibrary(item);
            } catch (Exception | UnsatisfiedLinkError e) {
                Log.e("CameraUtils", "loadSo: ", e);
            }
        }
    }

    private static void initGlnk() {
        GlnkClient.getInstance().init(application, "yicamera", "20141229", application.getPackageName(), 1, 1);
        // Status auto-update is turned off before the client starts.
        GlnkClient.getInstance().setStatusAutoUpdate(false);
        GlnkClient.getInstance().start();
        String glnkVer = GlnkClient.getInstance().getGlnkCVersion();
        String glnkBuild = GlnkClient.getInstance().getGlnkBuildDate();
        AntsLog.i("CameraUtils", "Glnk version:" + glnkVer + ";build date:" + glnkBuild);
    }

    private static void initPppp() {
        int ret = PPPP_APIs.PPPP_Initialize("".getBytes(), 12);
        int version = PPPP_APIs.PPPP_GetAPIVersion();
        // Logs the API version in hex along with the init return code.
        AntsLog.i("CameraUtils", "TNP version:" + "0x" + Integer.toHexString(version) + "; init ret:" + ret);
    }

    private static void deinitPppp() {
        int ret = PPPP_APIs.PPPP_DeInitialize();
        int version = PPPP_APIs.PPPP_GetAPIVersion();
        AntsLog.i("CameraUtils", "TNP version:" + "0x" + Integer.toHexString(version) + "; init ret:" + ret);
    }

    @Deprecated
    public interface CallSmartHomeApi {
        void request(String path, String httpMethod, JSONObject params, Callback callback);
    }

    /**
     * The result of a smart-home request: the response JSON on success, or an error code and
     * message.
     */
    public interface Callback {

        void onSuccess(JSONObject data);

        void onFailure(int errorCode, String msg);

    }
}
