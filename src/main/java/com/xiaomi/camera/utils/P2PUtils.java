package com.xiaomi.camera.utils;

import com.tutk.IOTC.TutkCamera;

/**
 * Initialises the IOTC/AV layer for the camera clients (counted, so the last release
 * deinitialises it) and names ioctrl types and AV error codes for the logs.
 */
public class P2PUtils {
    private static int users = 0;

    /** Initialises IOTC. */
    public static synchronized void a() {
        if (users++ == 0) {
            TutkCamera.init();
        }
    }

    public static void initIotc() {
        a();
    }

    public static void init() {
        a();
    }

    /** Releases IOTC. */
    public static synchronized void b() {
        if (users > 0 && --users == 0) {
            TutkCamera.uninit();
        }
    }

    /** The name of an ioctrl type. */
    public static String a(int ioType) {
        switch (ioType) {
            case 255: return "IOTYPE_INNER_SND_DATA_DELAY";
            case 256: return "IOTYPE_ICAM";
            case 511: return "IOTYPE_USER_IPCAM_START";
            case 767: return "IOTYPE_USER_IPCAM_STOP";
            case 768: return "IOTYPE_USER_IPCAM_AUDIOSTART";
            case 769: return "IOTYPE_USER_IPCAM_AUDIOSTOP";
            case 800: return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ";
            case 801: return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP";
            case 816: return "IOTYPE_USER_IPCAM_DEVINFO_REQ";
            case 817: return "IOTYPE_USER_IPCAM_DEVINFO_RESP";
            case 848: return "IOTYPE_USER_IPCAM_SPEAKERSTART";
            case 4097: return "IOTYPE_USER_IPCAM_PTZ_COMMAND";
            default: return "IOTYPE_" + ioType;
        }
    }

    public static String ioTypeToString(int ioType) {
        return a(ioType);
    }

    /** The name of an AV error code. */
    public static String b(int err) {
        switch (err) {
            case -20009: return " AV_ER_WRONG_VIEWACCorPWD";
            case -20010: return " AV_ER_INVALID_SID";
            case -20011: return " AV_ER_TIMEOUT";
            case -20012: return " AV_ER_DATA_NOREADY";
            case -20015: return " AV_ER_SESSION_CLOSE_BY_REMOTE";
            case -20016: return " AV_ER_REMOTE_TIMEOUT_DISCONNECT";
            default: return " error " + err;
        }
    }
}
