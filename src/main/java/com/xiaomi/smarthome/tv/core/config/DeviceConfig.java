/*
 * Lists the device models the TV supports as Item constants, each tying a model string to a
 * category number, a device description and a page address built from the model. getItem finds a
 * model by a linear scan over ITEMS. The category checks compare the found item's category, so a
 * model missing from ITEMS is never in any category. The MODEL_n names and the lower-case names
 * are aliases of the same Item objects, not new ones.
 */
package com.xiaomi.smarthome.tv.core.config;

import android.text.TextUtils;

/**
 * The device models the TV knows by category: each with the device description the device SDK
 * registers it under and its web page, which the app's local host (ServletHelper, file port
 * 38098) serves at plugin/&lt;model&gt;/index.html.
 */
public class DeviceConfig {
    /**
     * The common prefix of every page address; getUrl appends the model and the page file name.
     */
    public static final String PAGE_BASE = "http://localhost:38098/plugin/";

    /**
     * The category numbers only need to be distinct, because is() compares them for equality. Each
     * camera line has its own number, so the camera checks don't overlap.
     */
    static final int C_ROUTER = 1, C_AIR_PURIFIER = 2, C_WATER_PURIFIER = 3, C_PLUG = 4, C_YEELINK = 5,
            C_YY_CAMERA = 6, C_XIAOBAI_CAMERA = 7, C_XIAOBAI_CAMERA_2 = 8, C_XIAOBAI_CAMERA_5 = 9, C_MIJIA_CAMERA = 10,
            C_CHUNMI_COOKER = 11, C_XIAOFANG_CAMERA = 12, C_WALKING_PAD = 13;

    /**
     * An immutable record of one model; its fields are package-private, so outside code reads them
     * through the getters.
     */
    public static class Item {
        final int category;
        final String model;
        final String spec;

        Item(int category, String model, String type) {
            this.category = category;
            this.model = model;
            // The type is set into a fixed description pattern with version 1, so a Router item
            // and a Walkingpad item differ only in that middle part.
            this.spec = "urn:schemas-mi-com:device:" + type + ":1";
        }

        public String getModel() {
            return model;
        }

        public String getSpec() {
            return spec;
        }

        /**
         * Built anew on each call as PAGE_BASE, then the model, then "/index.html".
         */
        public String getUrl() {
            return PAGE_BASE + model + "/index.html";
        }
    }

    /**
     * Five router items share category C_ROUTER and type "Router", so they differ only in model
     * string and page.
     */
    public static final Item ROUTER_YOUNG = new Item(C_ROUTER, "xiaomi.router.r1cl", "Router");
    public static final Item ROUTER_MINI = new Item(C_ROUTER, "xiaomi.router.r1cm", "Router");
    public static final Item ROUTER_1 = new Item(C_ROUTER, "xiaomi.router.v1", "Router");
    public static final Item ROUTER_U = new Item(C_ROUTER, "xiaomi.router.r2d", "Router");
    public static final Item ROUTER_4 = new Item(C_ROUTER, "xiaomi.router.r3p", "Router");
    public static final Item AIR_PURIFIER_1 = new Item(C_AIR_PURIFIER, "zhimi.airpurifier.v1", "AirPurifier");
    public static final Item AIR_PURIFIER_2 = new Item(C_AIR_PURIFIER, "zhimi.airpurifier.v2", "AirPurifier");
    public static final Item AIR_PURIFIER_3 = new Item(C_AIR_PURIFIER, "zhimi.airpurifier.v3", "AirPurifier");
    public static final Item AIR_PURIFIER_PRO = new Item(C_AIR_PURIFIER, "zhimi.airpurifier.v6", "AirPurifier");
    public static final Item AIR_PURIFIER_M1 = new Item(C_AIR_PURIFIER, "zhimi.airpurifier.m1", "AirPurifier");
    public static final Item WATER_PURIFIER_1 = new Item(C_WATER_PURIFIER, "yunmi.waterpuri.v1", "WaterPurifier");
    public static final Item WATER_PURIFIER_2 = new Item(C_WATER_PURIFIER, "yunmi.waterpuri.v2", "WaterPurifier");
    public static final Item WATER_PURIFIER_3 = new Item(C_WATER_PURIFIER, "yunmi.waterpuri.v3", "WaterPurifier");
    public static final Item PLUG_1 = new Item(C_PLUG, "chuangmi.plug.m1", "Plug");
    public static final Item PLUG_2 = new Item(C_PLUG, "chuangmi.plug.v1", "Plug");
    public static final Item PLUG_3 = new Item(C_PLUG, "chuangmi.plug.v2", "Plug");
    /**
     * The power strip shares the plug category but has its own device type.
     */
    public static final Item PLUG_STRIP = new Item(C_PLUG, "qmi.powerstrip.v1", "PowerStrip");
    public static final Item YEELIGHT_WHITE = new Item(C_YEELINK, "yeelink.light.mono1", "Light");
    public static final Item YEELIGHT_COLOR = new Item(C_YEELINK, "yeelink.light.color1", "Light");
    public static final Item YEELIGHT_STRIP = new Item(C_YEELINK, "yeelink.light.strip1", "Light");
    public static final Item YEELIGHT_CEILING = new Item(C_YEELINK, "yeelink.light.ceiling1", "Light");
    public static final Item YY_CAMERA = new Item(C_YY_CAMERA, "yunyi.camera.v1", "Camera");
    public static final Item XIAOBAI_CAMERA = new Item(C_XIAOBAI_CAMERA, "chuangmi.camera.v1", "Camera");
    public static final Item XIAOBAI_CAMERA_2 = new Item(C_XIAOBAI_CAMERA_2, "chuangmi.camera.v2", "Camera");
    public static final Item XIAOBAI_CAMERA_5 = new Item(C_XIAOBAI_CAMERA_5, "chuangmi.camera.v5", "Camera");
    public static final Item MIJIA_CAMERA = new Item(C_MIJIA_CAMERA, "mijia.camera.v1", "Camera");
    public static final Item MIJIA_CAMERA_3 = new Item(C_MIJIA_CAMERA, "mijia.camera.v3", "Camera");
    public static final Item CHUNMI_COOKER = new Item(C_CHUNMI_COOKER, "chunmi.cooker.normal1", "Cooker");
    public static final Item CHUNMI_COOKER_2 = new Item(C_CHUNMI_COOKER, "chunmi.cooker.normal2", "Cooker");
    public static final Item CHUNMI_COOKER_PRESSURE = new Item(C_CHUNMI_COOKER, "chunmi.cooker.press1", "Cooker");
    public static final Item XIAOFANG_CAMERA = new Item(C_XIAOFANG_CAMERA, "isa.camera.isc5", "Camera");
    public static final Item XIAOFANG_CAMERA_2 = new Item(C_XIAOFANG_CAMERA, "isa.camera.df3", "Camera");
    public static final Item WALKING_PAD_V2 = new Item(C_WALKING_PAD, "ksmb.walkingpad.v2", "Walkingpad");
    public static final Item WALKING_PAD_V3 = new Item(C_WALKING_PAD, "ksmb.walkingpad.v3", "Walkingpad");
    /** The one walking pad whose device class (KsmbWalkingpad) the device SDK builds. */
    public static final Item KSMB_WALKINGPAD_V1 = new Item(C_WALKING_PAD, "ksmb.walkingpad.v1", "Walkingpad");

    /** The virtual (demo) page of each category on the device list. */
    public static final Item airPurifier = AIR_PURIFIER_2;
    /**
     * These point to the same instances as the named items, so getItem(plug.getModel()) returns
     * plug itself.
     */
    public static final Item waterPurifier = WATER_PURIFIER_1;
    public static final Item plug = PLUG_1;
    public static final Item yeelink = YEELIGHT_COLOR;

    /** The models registered with the device SDK, in order. */
    public static final Item MODEL_1 = ROUTER_YOUNG, MODEL_2 = ROUTER_MINI, MODEL_3 = ROUTER_1, MODEL_4 = ROUTER_U,
            MODEL_5 = ROUTER_4, MODEL_6 = AIR_PURIFIER_1, MODEL_7 = AIR_PURIFIER_2, MODEL_8 = AIR_PURIFIER_3,
            MODEL_9 = AIR_PURIFIER_PRO, MODEL_10 = AIR_PURIFIER_M1, MODEL_11 = WATER_PURIFIER_1,
            MODEL_12 = WATER_PURIFIER_2, MODEL_13 = WATER_PURIFIER_3, MODEL_14 = PLUG_1, MODEL_15 = PLUG_2,
            MODEL_16 = PLUG_3, MODEL_17 = PLUG_STRIP, MODEL_18 = YEELIGHT_WHITE, MODEL_19 = YEELIGHT_COLOR,
            MODEL_20 = YEELIGHT_STRIP, MODEL_21 = YEELIGHT_CEILING, MODEL_22 = YY_CAMERA, MODEL_23 = XIAOBAI_CAMERA,
            MODEL_24 = XIAOBAI_CAMERA_2, MODEL_25 = XIAOBAI_CAMERA_5, MODEL_26 = MIJIA_CAMERA,
            MODEL_27 = MIJIA_CAMERA_3, MODEL_28 = CHUNMI_COOKER, MODEL_29 = CHUNMI_COOKER_2,
            MODEL_30 = CHUNMI_COOKER_PRESSURE, MODEL_31 = XIAOFANG_CAMERA, MODEL_32 = XIAOFANG_CAMERA_2,
            MODEL_33 = WALKING_PAD_V2, MODEL_34 = WALKING_PAD_V3;

    /**
     * Sets the search order for getItem. The first item with an equal model wins, and since no
     * model appears twice, the order doesn't change results. KSMB_WALKINGPAD_V1 is included even
     * though it has no MODEL_n alias, so getItem and isWalkingPad find it.
     */
    private static final Item[] ITEMS = {MODEL_1, MODEL_2, MODEL_3, MODEL_4, MODEL_5, MODEL_6, MODEL_7, MODEL_8,
            MODEL_9, MODEL_10, MODEL_11, MODEL_12, MODEL_13, MODEL_14, MODEL_15, MODEL_16, MODEL_17, MODEL_18,
            MODEL_19, MODEL_20, MODEL_21, MODEL_22, MODEL_23, MODEL_24, MODEL_25, MODEL_26, MODEL_27, MODEL_28,
            MODEL_29, MODEL_30, MODEL_31, MODEL_32, MODEL_33, MODEL_34, KSMB_WALKINGPAD_V1};

    /** The item of a model, or null for a model the TV does not know. */
    public static Item getItem(String model) {
        // Every item has a non-null model, so a null argument matches nothing and returns null.
        for (Item item : ITEMS) {
            if (TextUtils.equals(item.model, model)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns false both for unknown models and for models of another category.
     */
    private static boolean is(int category, String model) {
        Item item = getItem(model);
        return item != null && item.category == category;
    }

    public static boolean isRouter(String model) {
        return is(C_ROUTER, model);
    }

    public static boolean isAirPurifier(String model) {
        return is(C_AIR_PURIFIER, model);
    }

    public static boolean isWaterPurifier(String model) {
        return is(C_WATER_PURIFIER, model);
    }

    public static boolean isPlug(String model) {
        return is(C_PLUG, model);
    }

    public static boolean isYeelink(String model) {
        return is(C_YEELINK, model);
    }

    public static boolean isYYCamera(String model) {
        return is(C_YY_CAMERA, model);
    }

    /**
     * True only for XIAOBAI_CAMERA; XIAOBAI_CAMERA_2 and XIAOBAI_CAMERA_5 have their own
     * categories and checks.
     */
    public static boolean isXiaoBaiCamera(String model) {
        return is(C_XIAOBAI_CAMERA, model);
    }

    public static boolean isXiaoBaiCamera2(String model) {
        return is(C_XIAOBAI_CAMERA_2, model);
    }

    public static boolean isXiaoBaiCamera5(String model) {
        return is(C_XIAOBAI_CAMERA_5, model);
    }

    /**
     * Covers both MIJIA_CAMERA and MIJIA_CAMERA_3, which share one category.
     */
    public static boolean isMijiaCamera(String model) {
        return is(C_MIJIA_CAMERA, model);
    }

    /**
     * True for CHUNMI_COOKER, CHUNMI_COOKER_2 and CHUNMI_COOKER_PRESSURE.
     */
    public static boolean isChunmiCooker(String model) {
        return is(C_CHUNMI_COOKER, model);
    }

    public static boolean isXiaofangCamera(String model) {
        return is(C_XIAOFANG_CAMERA, model);
    }

    /**
     * True for WALKING_PAD_V2, WALKING_PAD_V3 and KSMB_WALKINGPAD_V1.
     */
    public static boolean isWalkingPad(String model) {
        return is(C_WALKING_PAD, model);
    }
}
