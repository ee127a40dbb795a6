/*
 * Drives the camera player controller under Robolectric against StandInCamera and a DeviceHost
 * proxy that answers the devicepass request. cloud installs that proxy host. camera builds a
 * CtrlCameraDevice whose spec step starts play at once and registers the matching UID and password
 * with StandInCamera. Playback records the callbacks the controller makes. Each play test adds a
 * video view on the frame from setUp, starts play, then calls waitFor, which idles the main looper
 * between checks until a Playback field changes. The PIN tests go through PinCodeManager, which
 * setUp clears so stored codes do not carry from one test to the next.
 */
package com.xiaomi.smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import app.sylanor.AVConfig;
import app.sylanor.AVHostHolder;
import app.sylanor.DeviceHost;

import com.tutk.IOTC.StandInCamera;
import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.cameragroup.utils.CameraPinCodeHelper;
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager;
import com.xiaomi.smarthome.camera.panel.core.CtrlCameraDevice;
import com.xiaomi.smarthome.camera.panel.core.ICameraUpdatePropertyCallback;
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController;
import com.xiaomi.smarthome.camera.panel.core.ViewCameraControllerCallback;
import com.xiaomi.smarthome.camera.pincode.PinCodeManager;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.DeviceStat;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPlayTest {
    /** The cloud's /device/devicepass: the camera's P2P uid and password, refused (ret -1) on a wrong PIN. */
    static void cloud(String pinDid, String pin) {
        AVConfig.context = RuntimeEnvironment.getApplication();
        // Each call replaces the context and the host, so the arguments of a test's own cloud call
        // decide which did needs a PIN in that test.
        AVHostHolder.getInstance().setHost((DeviceHost) Proxy.newProxyInstance(DeviceHost.class.getClassLoader(),
                new Class<?>[]{DeviceHost.class}, (proxy, m, args) -> {
                    // The device host reports whatever PIN PinCodeManager holds for the did, so a
                    // storePincode call in a test changes what this method returns.
                    if (m.getName().equals("getDevicePincode")) return PinCodeManager.getInstance().getPincodeByDid((String) args[0]);
                    if (m.getName().equals("callSmartHomeApi") && args.length == 5 && "/device/devicepass".equals(args[1])) {
                        JSONObject q = (JSONObject) args[2];
                        // A passing reply follows the same UID- and pw- pattern that camera
                        // registers with StandInCamera, so the did cam1 gets UID-cam1 and pw-cam1.
                        String did = q.getString("did");
                        // A did other than pinDid always passes. With pinDid cam2 and pin 1234, a
                        // request for cam2 passes only with pincode 1234, and 0000 gets ret -1.
                        // With pinDid null, did.equals(null) is false, so every did passes.
                        boolean pinOk = !did.equals(pinDid) || pin.equals(q.optString("pincode"));
                        ((Callback<JSONObject>) args[3]).onSuccess(pinOk
                                ? new JSONObject().put("ret", 0).put("p2p_id", "UID-" + did).put("password", "pw-" + did)
                                : new JSONObject().put("ret", -1));
                    }
                    // Methods that return a boolean get false and all others get null, so only
                    // methods with a reference or boolean return type can be answered by this
                    // host.
                    return m.getReturnType() == boolean.class ? false : null;
                }));
    }

    /** A camera whose spec step lets play start, as the TV camera device does for a powered camera. */
    static CtrlCameraDevice camera(String did) {
        // The model defaults to chuangmi.camera.ipc009; the isa.camera.isc5 test passes its own
        // model through the two-argument overload.
        return camera(did, "chuangmi.camera.ipc009");
    }

    static CtrlCameraDevice camera(String did, String model) {
        DeviceStat stat = new DeviceStat();
        stat.did = did;
        stat.model = model;
        stat.name = "Door";
        stat.isOnline = true;
        // Registers the same UID and password that the cloud reply hands out for this did, so the
        // camera's P2P login can match what the controller fetched.
        StandInCamera.setPassword("UID-" + did, "pw-" + did);
        return new CtrlCameraDevice(stat) {
            @Override
            public void getSpecPropertiesFromServer(ICameraUpdatePropertyCallback callback) {
                // Skips the server request for spec properties and tells the controller to start
                // play straight away.
                callback.startPlay();
            }
        };
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, idling the main looper and sleeping 25 ms each round, so the
        // wait is about 5 seconds. The condition is read once more in the assert, so a change
        // during the last sleep still passes.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static class Playback extends ViewCameraControllerCallback {
        /**
         * waitFor reads these fields on the test thread while the controller sets them, and
         * volatile keeps each write visible to that loop.
         */
        volatile boolean shown, firstFrame;
        volatile int width, height, error;

        @Override public void onFirstFrame() { firstFrame = true; }
        @Override public void onFirstVideoShow() { shown = true; }
        @Override public void setVideoSize(int w, int h) { width = w; height = h; }
        /**
         * error stays 0 until a code arrives, which is why the offline test waits for error != 0.
         */
        @Override public void onErrorInfo(int code, String msg) { error = code; }
        @Override public void onProgress(int progress) { }
        @Override public void onCtrlData(String did, int type, byte[] data) { }
        @Override public void onPowerChange(boolean isOn) { }
    }

    FrameLayout frame;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // Clears stored PINs, so the codes the PIN test stores are the only ones PinCodeManager
        // returns.
        PinCodeManager.getInstance().clear();
    }

    @Test
    public void cameraPlaysToItsFirstFrameAndTakesAQualityChange() throws Exception {
        cloud(null, null);
        ICameraViewController controller = CameraControllerManager.INSTANCE.getCameraPlayerController(camera("cam1"));
        Playback cb = new Playback();
        controller.addVideoView(cb, frame, false, null);
        controller.startPlay(cb);
        waitFor(() -> cb.shown);
        assertTrue(cb.firstFrame);
        // The first picture is 64 by 48; the quality change below doubles both sides to 128 by 96.
        assertEquals(64, cb.width);
        assertEquals(48, cb.height);
        // the camera's picture size follows the quality asked for
        controller.setQuality(2, null);
        // Only the width is waited on; the height is then read directly.
        waitFor(() -> cb.width == 128);
        assertEquals(96, cb.height);
        // lastQuality shows the quality reached the camera for UID-cam1, not only that the view
        // size changed.
        assertEquals(Integer.valueOf(2), StandInCamera.lastQuality("UID-cam1"));
        controller.release(cb);
    }

    @Test
    public void hualaiCameraPlaysAfterTheIcamLogin() throws Exception {
        cloud(null, null);
        ICameraViewController controller = CameraControllerManager.INSTANCE.getCameraPlayerController(camera("cam4", "isa.camera.isc5"));
        Playback cb = new Playback();
        controller.addVideoView(cb, frame, false, null);
        controller.startPlay(cb);
        // the camera starts its video only after the 190-193 login over ioctrl 256
        waitFor(() -> cb.shown);
        assertEquals(64, cb.width);
        controller.release(cb);
    }

    @Test
    public void offlineCameraShowsTheOfflineError() throws Exception {
        cloud(null, null);
        CtrlCameraDevice device = camera("cam3");
        // Marked offline after camera has registered its password, so reachability is the only
        // thing that differs from the other play tests.
        StandInCamera.setOnline("UID-cam3", false);
        ICameraViewController controller = CameraControllerManager.INSTANCE.getCameraPlayerController(device);
        Playback cb = new Playback();
        controller.addVideoView(cb, frame, false, null);
        controller.startPlay(cb);
        waitFor(() -> cb.error != 0);
        // The controller reports code 1 here and never shows a picture.
        assertEquals(1, cb.error);
        assertFalse(cb.shown);
    }

    @Test
    public void pinIsCheckedByTheCloudBeforePlay() throws Exception {
        // Only cam2 needs PIN 1234; any other did passes the cloud check.
        cloud("cam2", "1234");
        CtrlCameraDevice device = camera("cam2");
        boolean[] result = new boolean[2];
        PinCodeManager.getInstance().storePincode("cam2", "0000");
        // With the wrong PIN the cloud answers ret -1. onFailure sets result[1] to false, and the
        // device stays unchecked.
        device.checkPinCode("0000", callback(result));
        waitFor(() -> result[0]);
        assertFalse(result[1]);
        assertFalse(device.isPinCodeChecked());
        PinCodeManager.getInstance().storePincode("cam2", "1234");
        // Resets the done flag, so waitFor waits for the second answer instead of seeing the
        // first.
        result[0] = false;
        device.checkPinCode("1234", callback(result));
        waitFor(() -> result[0]);
        assertTrue(result[1]);
        assertTrue(device.isPinCodeChecked());
    }

    @Test
    public void pinRetriesComeBackOnceTheBanIsOver() {
        DeviceStat stat = new DeviceStat();
        stat.did = "cam3";
        stat.model = "chuangmi.camera.ipc009";
        TVCameraDevice device = TVCameraDevice.createCameraDevice(stat);
        // Writes a retry count of 0 and a last-attempt time one minute further back than
        // BANED_TIME, under keys that start with the did. The ban has therefore run out, and
        // getLeftRetryTimes is expected to report the full default count again.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_pin_code", Context.MODE_PRIVATE).edit().putInt("cam3retry_times", 0)
                .putLong("cam3time_stamp", System.currentTimeMillis() - CameraPinCodeHelper.BANED_TIME - 60000).commit();
        assertEquals(CameraPinCodeHelper.DEFAULT_MAX_RETRY_TIMES, CameraPinCodeHelper.INSTANCE.getLeftRetryTimes(device));
    }

    static Callback<Void> callback(boolean[] result) {
        // result[0] marks that an answer arrived and result[1] records whether it was a success;
        // each callback sets both.
        return new Callback<Void>() {
            @Override public void onSuccess(Void v) { result[1] = true; result[0] = true; }
            @Override public void onFailure(int code, String msg) { result[1] = false; result[0] = true; }
        };
    }
}
