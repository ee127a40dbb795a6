package com.xiaomi.smarthome.camera.panel.config;

import com.xiaomi.smarthome.device.api.DeviceStat;

import java.util.ArrayList;
import java.util.List;

/**
 * Which camera models the panel plays and how, beyond the cloud's camera support config.
 */
public class PanelDeviceModelManager {
    private static final PanelDeviceModelManager sInstance = new PanelDeviceModelManager();
    private boolean mForTV;

    public static PanelDeviceModelManager getInstance() {
        return sInstance;
    }

    /** The panel runs on a TV. */
    public void initForTV() {
        mForTV = true;
    }

    /**
     * Doorbell product ids supported without the cloud config: none, the cloud config lists them.
     */
    public List<Integer> getLocalSupportDoorbellPdids() {
        return new ArrayList<>();
    }

    private static boolean starts(String model, String prefix) {
        return model != null && model.startsWith(prefix);
    }

    /** TUTK door bells that send H.264 whatever their config says. */
    public static boolean isH264TutkDoorDing(String model) {
        return starts(model, "madv.cateye.") || starts(model, "loock.cateye.");
    }

    public MissCameraConfigInfo getMissSupportDeviceInfo(DeviceStat stat, int type) {
        return stat == null ? null : MissCameraConfigManager.getInstance().isMissSupported(stat.model, stat.version, type);
    }

    public boolean isMissSupported(DeviceStat stat, int type) {
        return stat != null && isMissSupported(stat.model, stat.version, type);
    }

    public boolean isMissSupported(String model, String version, int type) {
        return MissCameraConfigManager.getInstance().isMissSupported(model, version, type) != null;
    }

    /** The first TUTK and Hualai families send 8 kHz audio, later cameras 16 kHz. */
    public int getDeviceSampleRate(String model, String version) {
        if ("chuangmi.camera.v2".equals(model) || starts(model, "chuangmi.camera.xiaobai")
                || "mijia.camera.v1".equals(model) || isHualaiCamera(model)) {
            return 8000;
        }
        return 16000;
    }

    /** The connect error a model reports when too many viewers are connected. */
    public int getMaxConnectErrorCode(String model) {
        return isSyvoLinCamera(model) ? -5 : 36;
    }

    /** Cameras this panel plays: the cloud's MISS list and the families it has a transport for. */
    public boolean isSupportedDevice(DeviceStat stat) {
        if (stat == null || stat.model == null) return false;
        return isMissSupported(stat, 0) || starts(stat.model, "chuangmi.camera.") || starts(stat.model, "mijia.camera.")
                || isHualaiCamera(stat.model) || isSyvoLinCamera(stat.model) || isDoorRingDevice(stat.model)
                || isLvmiCamera(stat.model) || isHongShiCamera(stat.model) || isMMGGCamera(stat.model);
    }

    public boolean isSupportControlCradleHead(String model) {
        return MissCameraConfigManager.getInstance().isSupportTurnHead(model);
    }

    public boolean isSyvoLinCamera(String model) {
        return starts(model, "yunyi.camera.");
    }

    public boolean isLoockCateyeDevice(String model) {
        return starts(model, "loock.cateye.");
    }

    public boolean isFengJingDoorRing(String model) {
        return starts(model, "fengjing.doorbell.");
    }

    public boolean isDoorRingDevice(String model) {
        return model != null && (model.contains(".doorbell.") || model.contains(".cateye."));
    }

    public boolean isTwoWayCall(String model) {
        return isDoorRingDevice(model);
    }

    public boolean isChuangmiGateway(String model) {
        return starts(model, "chuangmi.gateway.");
    }

    public boolean isChuangmiPro(String model) {
        return starts(model, "chuangmi.camera.") && model.endsWith("pro");
    }

    public boolean isChuangmiV2(String model) {
        return "chuangmi.camera.v2".equals(model);
    }

    /** The chuangmi ipc line, less the 009 and the 019 series that have their own device classes. */
    public boolean isChuangmiCommon(String model) {
        return starts(model, "chuangmi.camera.ipc") && !"chuangmi.camera.ipc009".equals(model)
                && !isChuangmi019SeriesDevice(model);
    }

    public boolean isChuangmi019SeriesDevice(String model) {
        return starts(model, "chuangmi.camera.") && model.contains("019");
    }

    public boolean isLvmiCamera(String model) {
        return starts(model, "lvmi.camera.");
    }

    public boolean isHongShiCamera(String model) {
        return starts(model, "hongshi.camera.");
    }

    public boolean isHualaiCamera(String model) {
        return starts(model, "isa.camera.");
    }

    public boolean isHualaiQF(String model) {
        return starts(model, "isa.camera.qf");
    }

    public boolean isMMGGCamera(String model) {
        return starts(model, "mmgg.camera.");
    }
}
